package org.cocos2dx.javascript.Firebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.javascript.AppActivity;

public class MyFirebaseAnalytics {
    /**
     * Hands one event to Firebase Analytics, with value as its "value" parameter.
     */
    public static void logEvent(String name, String value) {
        Bundle params = new Bundle();
        params.putString("value", value);
        FirebaseAnalytics.getInstance(AppActivity.getInstance()).logEvent(name, params);
    }
}
