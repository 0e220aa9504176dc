/*
 * Holds one settings row (id, name, icon resource id, shown value and how it opens) as a mutable
 * bean that Android can pass between components through a Parcel. writeToParcel writes the five
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * the same order.
 */
package com.melmera.speed.management.sccss.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设置项
 */
public class SettingItem implements Parcelable {

    /**
     * Values for openType: new page, switch or text. Nothing in the class checks that openType
     * actually holds one of them.
     */
    public static final int OPEN_TYPE_NEW_PAGE = 1;
    public static final int OPEN_TYPE_SWITCH = 2;
    public static final int OPEN_TYPE_TEXT = 3;

    /**
     * ID
     */
    private int id;
    /**
     * 名称
     */
    private String name;
    /**
     * 图标ID
     */
    private int iconResId;
    /**
     * 展示值
     */
    private String value;
    /**
     * 打开类型：1：进入新页面，2：开关，3：文字
     */
    private int openType;

    public SettingItem() {
    }

    public SettingItem(int id, String name, int iconResId, String value,
                       int openType) {
        this.id = id;
        this.name = name;
        this.iconResId = iconResId;
        this.value = value;
        this.openType = openType;
    }

    /**
     * Reads must follow writeToParcel's order exactly; swapping the two int reads or the two
     * String reads would silently mix up fields rather than fail.
     */
    protected SettingItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        iconResId = in.readInt();
        value = in.readString();
        openType = in.readInt();
    }

    public static final Creator<SettingItem> CREATOR = new Creator<SettingItem>() {
        @Override
        public SettingItem createFromParcel(Parcel in) {
            return new SettingItem(in);
        }

        @Override
        public SettingItem[] newArray(int size) {
            return new SettingItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOpenType() {
        return openType;
    }

    public String getValue() {
        return value;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order needs the same change in the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(iconResId);
        dest.writeString(value);
        dest.writeInt(openType);
    }
}
