/*
 * Holds one device entry as six strings; times are kept as text, and nothing is parsed or checked.
 */
package com.melmera.speed.management.model;

public class DeviceName {

    /**
     * Id, UserId and DeviceId are strings here, while the other models hold ids as int, so their
     * values do not compare directly.
     */
    private String Id;
    private String UserId;
    private String DeviceId;
    private String CreateTime;
    private String LastTime;
    private String Nickname;

    public String getCreateTime() {
        return CreateTime;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public String getId() {
        return Id;
    }

    public String getLastTime() {
        return LastTime;
    }

    public String getNickname() {
        return Nickname;
    }

    public String getUserId() {
        return UserId;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public void setDeviceId(String DeviceId) {
        this.DeviceId = DeviceId;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setLastTime(String LastTime) {
        this.LastTime = LastTime;
    }

    public void setNickname(String Nickname) {
        this.Nickname = Nickname;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }
}
