/*
 * Fluent wrapper around a List whose mutators return this for chaining, plus null-tolerant queries
 * and each, filter and map helpers that pass the index. Whether the backing list is shared or
 * copied depends on the factory. The List overload and the constructor wrap the given list, the
 * Collection overload copies it, and the varargs one wraps an Arrays.asList view.
 */
package com.melmera.speed.management.sccss.util;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Lists<T> {

    private List<T> mList;

    public Lists(List<T> list) {
        mList = list;
    }

    public static <T> Lists<T> newInstance() {
        return new Lists<>(new ArrayList<T>());
    }

    public static <T> Lists<T> newInstance(Collection<T> collection) {
        return new Lists<>(new ArrayList<T>(collection));
    }

    public static <T> Lists<T> newInstance(List<T> list) {
        return new Lists<>(list);
    }

    /**
     * Arrays.asList gives a fixed-size list, so add and remove on the result throw
     * UnsupportedOperationException, while set works.
     */
    @SafeVarargs
    public static <T> Lists<T> newInstance(T... list) {
        return new Lists<>(Arrays.asList(list));
    }

    public Lists<T> add(int index, T t) {
        mList.add(index, t);
        return this;
    }

    public Lists<T> add(T t) {
        mList.add(t);
        return this;
    }

    public Lists<T> addAll(int index, Collection<T> collection) {
        mList.addAll(index, collection);
        return this;
    }

    public Lists<T> addAll(Collection<T> collection) {
        mList.addAll(collection);
        return this;
    }

    public boolean contains(T t) {
        // A null backing list counts as empty, so contains, indexOf and lastIndexOf return false
        // or -1 instead of throwing.
        return isNotEmpty() ? mList.contains(t) : false;
    }

    public Lists<T> each(@NonNull ListEach<T> listEach) {
        for (int i = 0; isNotEmpty() && i < mList.size(); i++) {
            listEach.each(i, mList.get(i));

        }
        return this;
    }

    public Lists<T> filter(@NonNull ListFilter<T> listFilter) {
        // An empty list returns this same instance, while any other returns a new Lists, so
        // callers shouldn't assume the result is a separate list.
        if (isEmpty()) {
            return this;
        }
        Lists<T> result = newInstance();
        for (int index = 0; index < mList.size(); index++) {
            T item = mList.get(index);
            if (listFilter.filter(index, item)) {
                result.add(item);
            }
        }
        return result;
    }

    public T get(int index) {
        return mList.get(index);
    }

    public ArrayList<T> getArrayList() {
        return new ArrayList<>(mList);
    }

    /**
     * Returns the backing list itself, so changes made through it show in this wrapper;
     * getArrayList above returns a copy.
     */
    public List<T> getList() {
        return mList;
    }

    public T getOr(int index, T defaultValue) {
        // A stored null is treated like an out-of-range index: getOr(5, x) on a three-item list
        // and getOr(0, x) on a list holding null both return x.
        T t = safeGet(index);
        if (t != null) {
            return t;
        }
        return defaultValue;
    }

    public int indexOf(T t) {
        return isNotEmpty() ? mList.indexOf(t) : -1;
    }

    public boolean isEmpty() {
        return mList != null ? mList.isEmpty() : true;
    }

    public boolean isNotEmpty() {
        return !isEmpty();
    }

    public boolean isNull() {
        return mList == null;
    }

    public int lastIndexOf(T t) {
        return isNotEmpty() ? mList.lastIndexOf(t) : -1;
    }

    public <K> Lists<K> map(ListMap<T, K> listMap) {
        Lists<K> result = newInstance();
        for (int index = 0; isNotEmpty() && index < mList.size(); index++) {
            result.add(listMap.map(index, mList.get(index)));
        }
        return result;
    }

    public Lists<T> remove(int index) {
        mList.remove(index);
        return this;
    }

    public Lists<T> remove(T t) {
        mList.remove(t);
        return this;
    }

    public T safeGet(int index) {
        if (index < 0 || index >= size()) {
            return null;
        }
        return get(index);
    }

    public Lists<T> set(int index, T t) {
        mList.set(index, t);
        return this;
    }

    public int size() {
        return isEmpty() ? 0 : mList.size();
    }

    public interface ListEach<T> {
        void each(int index, T t);
    }

    public interface ListFilter<T> {
        boolean filter(int index, T t);
    }

    public interface ListMap<T, K> {
        K map(int index, T t);
    }
}
