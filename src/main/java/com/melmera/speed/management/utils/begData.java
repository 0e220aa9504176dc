/*
 * Request parameter object for the LiteHttp client, implementing its HttpParam interface. Each
 * constructor fills one combination of fields, such as email, phone, password and operation type,
 * a user id with one profile value, a user id with old and new passwords, a login with a check
 * code, or raw bytes. Every field a constructor does not set stays at null, 0 or false. Public
 * fields such as SendType and Id can also be assigned directly after construction.
 */
package com.melmera.speed.management.utils;

import com.litesuits.http.request.param.HttpParam;

public class begData implements HttpParam {

    private String UserEmail;
    public String login_;
    private String  Phone;
    private String Pwd;
    private String DeviceType;
    public int OptType;
    public String CheckCode;
    public int SendType;
    private int UserId;
    public int Age;
    public String Nickname;
    private String OldPwd;
    private String NewPwd;
    public boolean Sex;
    public int  Id ;

    public byte[] data;

    public begData(String userEmail, String phone, String pwd, int optType) {
        this.UserEmail = userEmail;
        this.Phone = phone;
        this.Pwd = pwd;
        this.OptType = optType;
    }


    public begData(byte[] data) {
        this.data = data;
    }

    /**
     * Same as the four-argument form, but also sets DeviceType.
     */
    public begData(String userEmail, String phone, String pwd, String deviceType, int optType) {
        this.UserEmail = userEmail;
        this.Phone = phone;
        this.Pwd = pwd;
        this.DeviceType = deviceType;
        this.OptType = optType;
    }
    public begData(String login_) {
        this.login_ = login_;
    }
    public begData(String login_,String checkCode) {
        this.login_ = login_;
        this.CheckCode = checkCode;
    }

    public begData(int user_id) {

        this.UserId = user_id;
    }

    public begData(int user_id, String nickname) {
        this.UserId = user_id;
        this.Nickname = nickname;
    }

    public begData(int user_id, int age) {
        this.UserId = user_id;
        this.Age = age;
    }
    public begData(int user_id, boolean sex) {
        this.UserId = user_id;
        this.Sex = sex;
    }
    public begData(int user_id, String OldPwd, String newPwd) {
        this.UserId = user_id;
        this.OldPwd = OldPwd;
        this.NewPwd = newPwd;
    }


}
