/*
 * Holds one travel record: ids for record, type, user and cart, a top speed, totals and a
 * travelInfo object.
 */
package com.melmera.speed.management.model;

public class TravelRecord {

    private int id_;
    /**
     * type_ is an int here, while pdList stores type_ as a String, so moving a value between them
     * needs a conversion.
     */
    private int type_;
    private int user_;
    private int cart_;
    private travelInfo travelInfo;
    private String total_mileage_;
    private String top_speed_;
    private String total_time_;

    /**
     * Arguments come in the order id, type, user, top speed, cart, not in field order. The first
     * three are adjacent ints, so swapping type and user still compiles. total_mileage_,
     * total_time_ and travelInfo stay null until their setters run.
     */
    public TravelRecord(int id_, int type_, int user_, String top_speed_, int cart_) {
        this.id_ = id_;
        this.user_ = user_;
        this.cart_ = cart_;
        this.top_speed_ = top_speed_;
        this.type_ = type_;
    }

    public int getCart_() {
        return cart_;
    }

    public int getId_() {
        return id_;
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

    public com.melmera.speed.management.model.travelInfo getTravelInfo() {
        return travelInfo;
    }

    public int getType_() {
        return type_;
    }

    public int getUser_() {
        return user_;
    }

    public void setCart_(int cart_) {
        this.cart_ = cart_;
    }

    public void setId_(int id_) {
        this.id_ = id_;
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

    public void setTravelInfo(com.melmera.speed.management.model.travelInfo travelInfo) {
        this.travelInfo = travelInfo;
    }

    public void setType_(int type_) {
        this.type_ = type_;
    }

    public void setUser_(int user_) {
        this.user_ = user_;
    }
}
