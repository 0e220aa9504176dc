package com.melmera.speed.management.sccss.ui.bean;

import android.util.SparseArray;

/**
 * One option of a single-choice setting screen: its id (the setting's code) and its label.
 */
public class SettingContentItem {

    private int id;
    private String name;

    public SettingContentItem() {
    }

    public SettingContentItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The label is the one the map holds for this id. */
    public SettingContentItem(int id, SparseArray<String> names) {
        this(id, names.get(id));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
