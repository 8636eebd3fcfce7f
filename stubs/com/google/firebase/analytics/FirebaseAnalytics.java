package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Stand-in for Firebase Analytics: each event is written to the log (tag "FirebaseAnalytics"). */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // The event is only written to logcat here, whereas the real SDK queues it for upload.
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
