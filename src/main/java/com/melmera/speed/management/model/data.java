/*
 * Maps a JSON payload through Gson into one flat class that mixes profile fields, tokens, an
 * upload url and token, page counters and a list of pdList entries. Each field's @SerializedName
 * equals its own name, so a field can be renamed in Java without changing the JSON key it reads.
 * Keys missing from the JSON leave their fields at 0 or null, which lets the same class take any
 * reply that uses a subset of these keys.
 */
package com.melmera.speed.management.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class data {

    /**
     * The JSON keys keep their trailing underscores; dropping one from an annotation means that
     * field no longer matches the reply's key.
     */
    @SerializedName("id_")
    private int id_;
    @SerializedName("create_time_")
    private String create_time_;
    @SerializedName("name_")
    private String name_;
    @SerializedName("sex_")
    private int sex_;
    @SerializedName("age_")
    private int age_;

    @SerializedName("login_")
    private String login_;
    @SerializedName("nickname_")
    private String nickname_;
    @SerializedName("email_")
    private String email_;
    @SerializedName("password_")
    private String password_;
    @SerializedName("cart_id_")
    private String cart_id_;
    @SerializedName("url")
    private String url;
    /**
     * token and token_ are two distinct keys; a reply that uses one leaves the other null.
     */
    @SerializedName("token")
    private String token;
    @SerializedName("header_img_")
    private String header_img_;
    @SerializedName("token_")
    private String token_;
    @SerializedName("refresh_token_")
    private String refresh_token_;
    @SerializedName("status_")
    private int status_;
    /**
     * Paging counters shared with list replies; each reads 0 both when the reply says 0 and when
     * the key is absent.
     */
    @SerializedName("currentPage")
    private int currentPage;
    @SerializedName("totalPage")
    private int totalPage;
    @SerializedName("totalResult")
    private int totalResult;
    @SerializedName("showCount")
    private int showCount;



    /**
     * The element type is the pdList class in this package. The list is null when the key is
     * absent and empty when the reply holds an empty array.
     */
    @SerializedName("pdList")
    private List<com.melmera.speed.management.model.pdList> pdList;

    /**
     * Builds a new Gson on each call and parses str into a data object. A null input gives null,
     * and malformed JSON makes Gson throw JsonSyntaxException.
     */
    public static data objectFromData(String str) {

        return new Gson().fromJson(str, data.class);
    }

    public int getAge_() {
        return age_;
    }

    public String getCart_id_() {
        return cart_id_;
    }

    public String getCreate_time_() {
        return create_time_;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public String getEmail_() {
        return email_;
    }

    public String getHeader_img_() {
        return header_img_;
    }

    public int getId_() {
        return id_;
    }

    public String getLogin_() {
        return login_;
    }

    public String getName_() {
        return name_;
    }

    public String getNickname_() {
        return nickname_;
    }

    public String getPassword_() {
        return password_;
    }

    public List<com.melmera.speed.management.model.pdList> getPdList() {
        return pdList;
    }

    public String getRefresh_token_() {
        return refresh_token_;
    }

    public int getSex_() {
        return sex_;
    }

    public int getShowCount() {
        return showCount;
    }

    public int getStatus_() {
        return status_;
    }

    public String getToken() {
        return token;
    }

    public String getToken_() {
        return token_;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getTotalResult() {
        return totalResult;
    }

    public String getUrl() {
        return url;
    }

    public void setAge_(int age_) {
        this.age_ = age_;
    }

    public void setCart_id_(String cart_id_) {
        this.cart_id_ = cart_id_;
    }

    public void setCreate_time_(String create_time_) {
        this.create_time_ = create_time_;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setEmail_(String email_) {
        this.email_ = email_;
    }

    public void setHeader_img_(String header_img_) {
        this.header_img_ = header_img_;
    }

    public void setId_(int id_) {
        this.id_ = id_;
    }

    public void setLogin_(String login_) {
        this.login_ = login_;
    }

    public void setName_(String name_) {
        this.name_ = name_;
    }

    public void setNickname_(String nickname_) {
        this.nickname_ = nickname_;
    }

    public void setPassword_(String password_) {
        this.password_ = password_;
    }

    public void setPdList(List<com.melmera.speed.management.model.pdList> pdList) {
        this.pdList = pdList;
    }

    public void setRefresh_token_(String refresh_token_) {
        this.refresh_token_ = refresh_token_;
    }

    public void setSex_(int sex_) {
        this.sex_ = sex_;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public void setStatus_(int status_) {
        this.status_ = status_;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setToken_(String token_) {
        this.token_ = token_;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setTotalResult(int totalResult) {
        this.totalResult = totalResult;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Prints ids, contact details, tokens, age and sex, but leaves out name_, create_time_,
     * password_, cart_id_, status_, the paging counters and pdList. sex_ is an int yet sits inside
     * quotes, so a value of 1 prints as sex_='1'.
     */
    @Override
    public String toString() {
        return "data{" +
                "id_=" + id_ +
                ", login_='" + login_ + '\'' +
                ", email_='" + email_ + '\'' +
                ", nickname_='" + nickname_ + '\'' +
                ", url='" + url + '\'' +
                ", token='" + token + '\'' +
                ", header_img_='" + header_img_ + '\'' +
                ", token_='" + token_ + '\'' +
                ", refresh_token_='" + refresh_token_ + '\'' +
                ", age_=" + age_ +
                ", sex_='" + sex_ + '\'' +
                '}';
    }
}
