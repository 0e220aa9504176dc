/*
 * Holds the app version string that HttpManager sends as the app_version header.
 */
package com.melmera.speed.management.model;

public class Appinfo {

    public static String app_version = null;//APK版本号
}
