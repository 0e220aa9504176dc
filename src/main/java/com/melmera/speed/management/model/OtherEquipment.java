/*
 * Holds one equipment entry with seven fields. They share names with the cart entries in
 * GetCarListResult but leave out position, mod time, owner id and the selection flag.
 */
package com.melmera.speed.management.model;

public class OtherEquipment {

    private String name_;
    private String cart_id_;
    private String create_time_;
    /**
     * id_ and status_ are ints and read 0 when never set; the five strings read null.
     */
    private int id_;
    private String email_;
    private String password_;
    private int status_;

    public String getCart_id_() {
        return cart_id_;
    }

    public String getCreate_time_() {
        return create_time_;
    }

    public String getEmail_() {
        return email_;
    }

    public int getId_() {
        return id_;
    }

    public String getName_() {
        return name_;
    }

    public String getPassword_() {
        return password_;
    }

    public int getStatus_() {
        return status_;
    }

    public void setCart_id_(String cart_id_) {
        this.cart_id_ = cart_id_;
    }

    public void setCreate_time_(String create_time_) {
        this.create_time_ = create_time_;
    }

    public void setEmail_(String email_) {
        this.email_ = email_;
    }

    public void setId_(int id_) {
        this.id_ = id_;
    }

    public void setName_(String name_) {
        this.name_ = name_;
    }

    public void setPassword_(String password_) {
        this.password_ = password_;
    }

    public void setStatus_(int status_) {
        this.status_ = status_;
    }
}
