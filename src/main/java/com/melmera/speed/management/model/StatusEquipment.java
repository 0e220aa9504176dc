package com.melmera.speed.management.model;

import java.util.List;

/** The server's envelope when data is a list of other equipment. */
public class StatusEquipment {

    private int status;
    private List<OtherEquipment> data;

    public List<OtherEquipment> getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }
}
