/*
 * Collects the server endpoint strings and a few process-wide settings as static fields of one
 * class, so request code picks a URL by constant name. The URLs point at two hosts: one on port
 * 9050 with versioned account, user and common paths, and one serving the lzapi paths. Each URL is
 * a complete literal rather than one built from HTTP_URL. Moving a server therefore means editing
 * every constant that names it, as well as HOST_NAME and HTTP_URL.
 */
package com.melmera.speed.management.http;

public class HttpUrlFormat {


    public static final String REGISTER_URL = "http://203.0.113.10:9050/v1/account/buildUserInfo";
    public static final String LOGIN_URL = "http://203.0.113.10:9050/v1/account/login";
    public static final String SENDCODE_URL = "http://203.0.113.10:9050/v1/account/registCode";// 发送验证码
    public static final String VERIFYCODE_URL = "http://203.0.113.10:9050/v1/account/checkRegistCode";
    /**
     * Holds the same string as resetPassword below, so either name reaches the same endpoint;
     * changing one does not change the other.
     */
    public static final String ALTERPWD_URL = "http://203.0.113.10:9050/v1/account/resetPassword";//修改密码
    public static final String CHECKDEVICE_URL="http://203.0.113.20/lzapi/api/device/CheckDevice";
    public static final String ALTERNICKNAME_URL="http://203.0.113.20/lzapi/api/user/AlterNickname";
    public static final String AMENDHEAD_URL="http://203.0.113.20/lzapi/api/file/uploadfile/";
    public static final String ALTERDEVICENICKNAME_URL="http://203.0.113.20/lzapi/api/device/AlterDeviceNickname";
    public static final String ALTERDEVICETYPE_URL="http://203.0.113.20/lzapi/api/user/AlterDeviceType";
    public static final String ALTERDEVICEPWD_URL="http://203.0.113.20/lzapi/api/device/AlterPwd";
    public static final String ALTERSEX_URL="http://203.0.113.20/lzapi/api/user/AlterSex";
    public static final String ALTERAGE_URL="http://203.0.113.20/lzapi/api/user/AlterAge";
    public static final String GETUSEDDEVICE_URL="http://203.0.113.20/lzapi/api/device/UsedDevices";
    public static final String GETUPLOADTOKEN = "http://203.0.113.10:9050//v1/common/upload/getUploadToken"; //获取文件上传token
    public static final String handleConnet = "http://203.0.113.10:9050/v1/user/handleConnet"; //检验连接
    public static final String bindByCarId= "http://203.0.113.10:9050/v1/user/bindingCart";
    public static final String HANDLETRAVELRECORD="http://203.0.113.10:9050/v1/user/handleTravelRecord";
    public static final String resetCartCode = "http://203.0.113.10:9050/v1/account/resetCartCode";
    public static final String getMyCarList = "http://203.0.113.10:9050/v1/user/getBindingCartList";
    public static final String getCommonCartList = "http://203.0.113.10:9050/v1/user/getCommonCartList";
    public static final String checkResetCode = "http://203.0.113.10:9050/v1/account/checkResetCode";
    public static final String checkCartPassword = "http://203.0.113.10:9050/v1/user/checkCartPassword";
    public static final String updateCartName = "http://203.0.113.10:9050/v1/user/updateCartName";
    public static final String updateCartPassword = "http://203.0.113.10:9050/v1/user/updateCartPassword";
    public static final String getMyRecordList = "http://203.0.113.10:9050/v1/user/getMyRecordList";
    public static final String checkNeedPassword = "http://203.0.113.10:9050/v1/user/checkNeedPassword";
    public static final String resetCode = "http://203.0.113.10:9050/v1/account/resetCode";
    public static final String resetPassword = "http://203.0.113.10:9050/v1/account/resetPassword";
    public static final String UPDATEBYUSER = "http://203.0.113.10:9050/v1/user/updateByUser";
    public static final String CHECKLOGIN = "http://203.0.113.10:9050/v1/account/checkLogin";
    /**
     * The host alone, without scheme or port, kept separately from the full URLs above.
     */
    public static final String HOST_NAME = "203.0.113.10";


    /**
     * Base address ending in a slash; appending the path v1/account/login yields the same string
     * as LOGIN_URL.
     */
    public static final String HTTP_URL = "http://203.0.113.10:9050/";

    /**
     * The fields from here down are public, static and not final, so any class can change them at
     * run time and every reader in the process sees the change.
     */
    public static boolean hidden = true;
    public static boolean isHidden = false;

    public static int CANCOME = 100;

    public static int language = 1;
}
