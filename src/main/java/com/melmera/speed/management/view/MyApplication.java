/*
 * Initialises xUtils once at process start and keeps the application object in a static field.
 */
package com.melmera.speed.management.view;

import android.app.Application;

import org.xutils.x;

public class MyApplication extends Application {

    public static MyApplication myApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
        x.Ext.init(this);
    }
}
