/*
 * Keeps the vehicle settings as int values in the private SharedPreferences file car_setting,
 * behind one instance created lazily from the application context. Each public getter reads one
 * key using a default chosen by the caller (constant speed always uses 0), and each setter writes
 * to that same key.
 */
package com.melmera.speed.management.sccss.ui.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmera.speed.management.view.MyApplication;

public class SettingUtil {

    private static final String SP_FILE = "car_setting";

    private final SharedPreferences sp;
    private static SettingUtil instance;

    private SettingUtil(Context context) {
        sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Built on the first call with MyApplication.myApplication as its context, so that field must
     * be set before any caller reaches this point.
     */
    public static SettingUtil getInstance() {
        if (instance == null) {
            instance = new SettingUtil(MyApplication.myApplication);
        }
        return instance;
    }


    private int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    private String getString(String key, String def) {
        return sp.getString(key, def);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background. The
     * lock only orders edits made through this object.
     */
    private void setInt(String key, int value) {
        synchronized (sp) {
            sp.edit().putInt(key, value).apply();
        }
    }
    private void setString(String key, String value) {
        synchronized (sp) {
            sp.edit().putString(key, value).apply();
        }
    }

    public boolean getConstantSpeed() {
        // setConstantSpeed stores it as 1 or 0. Any non-zero value reads as true, and a missing
        // key reads as false.
        return getInt("car_constant_speed", 0) != 0;
    }
    public int getElect(int def) {
        return getInt("car_elect_press_code", def);
    }
    public int getGear(int def) {
        return getInt("car_gear", def);
    }
    public int getRideMode(int def) {
        return getInt("car_ride_mode_code", def);
    }
    public int getSpeedExt(int def) {
        return getInt("car_speed_mode_code", def);
    }
    public int getStartMode(int def) {
        return getInt("car_start_mode_code", def);
    }
    public int getWheel(int def) {
        return getInt("car_wheel_size_code", def);
    }

    public void setConstantSpeed(boolean val) {
        setInt("car_constant_speed", val ? 1 : 0);
    }
    public void setElect(int code) {
        setInt("car_elect_press_code", code);
    }
    public void setGear(int gear) {
        setInt("car_gear", gear);
    }
    public void setRideMode(int code) {
        setInt("car_ride_mode_code", code);
    }
    public void setSpeedExt(int code) {
        setInt("car_speed_mode_code", code);
    }
    public void setStartMode(int code) {
        setInt("car_start_mode_code", code);
    }
    public void setWheel(int code) {
        setInt("car_wheel_size_code", code);
    }
}
