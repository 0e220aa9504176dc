/*
 * Plain data holder for one travel sample: the constructor fills latitude, longitude and speed as
 * strings, while id and record are left to their setters.
 */
package com.melmera.speed.management.model;

public class travelInfo
{
    private String latitude_;
    private String longitude_;
    private String speed_;
    /**
     * Stays 0 until setId_ is called, since the constructor never assigns it.
     */
    private int id_;
    /**
     * Remains null after construction; only setRecord_ gives it a value.
     */
    private String record_;

    /**
     * Stores the coordinates and speed as given text, without parsing or checking them.
     */
    public travelInfo(String latitude_, String longitude_, String speed_) {
        this.speed_     = speed_;
        this.latitude_  = latitude_;
        this.longitude_ = longitude_;

    }

    public int getId_() {
        return id_;
    }

    public String getLatitude_() {
        return latitude_;
    }

    public String getLongitude_() {
        return longitude_;
    }

    public String getRecord_() {
        return record_;
    }

    public String getSpeed_() {
        return speed_;
    }

    public void setId_(int id_) {
        this.id_ = id_;
    }

    public void setLatitude_(String latitude_) {
        this.latitude_ = latitude_;
    }

    public void setLongitude_(String longitude_) {
        this.longitude_ = longitude_;
    }

    public void setRecord_(String record_) {
        this.record_ = record_;
    }

    public void setSpeed_(String speed_) {
        this.speed_ = speed_;
    }
}
