/*
 * Holds one travel record entry parsed by Gson, with ids as ints and the type, top speed, totals,
 * and start and end times as strings.
 */
package com.melmera.speed.management.model;

import com.google.gson.Gson;

public class pdList {

    /**
     * type_ is a String here, unlike the int type_ in TravelRecord.
     */
    private String type_;
    private int id_;
    private int user_;
    private String top_speed_;
    private int cart_;
    private String total_mileage_;
    private String total_time_;
    /**
     * Times are plain strings with no parsing, so any order or duration has to be worked out by
     * the reader.
     */
    private String start_time_;
    private String end_time_;

    /**
     * Parses the same way as data.objectFromData: a new Gson per call, and null input gives null.
     */
    public static pdList objectFromData(String str) {

        return new Gson().fromJson(str, pdList.class);
    }

    public int getCart_() {
        return cart_;
    }

    public String getEnd_time_() {
        return end_time_;
    }

    public int getId_() {
        return id_;
    }

    public String getStart_time_() {
        return start_time_;
    }

    public String getTop_speed_() {
        return top_speed_;
    }

    public String getTotal_mileage_() {
        return total_mileage_;
    }

    public String getTotal_time_() {
        return total_time_;
    }

    public String getType_() {
        return type_;
    }

    public int getUser_() {
        return user_;
    }

    public void setCart_(int cart_) {
        this.cart_ = cart_;
    }

    public void setEnd_time_(String end_time_) {
        this.end_time_ = end_time_;
    }

    public void setId_(int id_) {
        this.id_ = id_;
    }

    public void setStart_time_(String start_time_) {
        this.start_time_ = start_time_;
    }

    public void setTop_speed_(String top_speed_) {
        this.top_speed_ = top_speed_;
    }

    public void setTotal_mileage_(String total_mileage_) {
        this.total_mileage_ = total_mileage_;
    }

    public void setTotal_time_(String total_time_) {
        this.total_time_ = total_time_;
    }

    public void setType_(String type_) {
        this.type_ = type_;
    }

    public void setUser_(int user_) {
        this.user_ = user_;
    }
}
