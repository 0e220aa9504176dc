/*
 * Holds a reply's status code and message, an optional data payload, and a separate sex value.
 */
package com.melmera.speed.management.model;

public class Status {

    private int status;
    private String message;
    private data data;

    /**
     * Independent of the sex_ field inside data; setting one leaves the other unchanged.
     */
    private int sex;

    public com.melmera.speed.management.model.data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getSex() {
        return sex;
    }

    public int getStatus() {
        return status;
    }

    public void setData(com.melmera.speed.management.model.data data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setStatus(int status) {
        this.status = status;
    }


}
