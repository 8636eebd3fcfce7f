/*
 * The native library loads once, when the class is first initialized and before any onCreate.
 * onCreate then stores this instance and the application context in statics and passes that
 * context to the Facebook SDK. Both getters return null until onCreate has run.
 */
package com.syranor.nhanhnhuchop;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;

/**
 * Process-wide application: keeps the application context for the helpers that have none of their
 * own, and loads the native library behind DataManager's weights.
 */
public class MainApplication extends Application {
    public static Context appContext;
    private static MainApplication instance;

    static {
        System.loadLibrary("weights");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        FacebookSdk.sdkInitialize(appContext);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static MainApplication getInstance() {
        return instance;
    }
}
