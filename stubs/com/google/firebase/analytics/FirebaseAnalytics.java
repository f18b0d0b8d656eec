/* Stand-in for FirebaseAnalytics: one instance per application, keeping the user id it is given. */
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.WeakHashMap;

public final class FirebaseAnalytics {
    private static final Map<Context, FirebaseAnalytics> instances = new WeakHashMap<>();
    private String userId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        FirebaseAnalytics analytics = instances.get(context.getApplicationContext());
        if (analytics == null) {
            analytics = new FirebaseAnalytics();
            instances.put(context.getApplicationContext(), analytics);
        }
        return analytics;
    }

    public void setUserId(String id) {
        userId = id;
        Log.i("FA", "Setting user id: " + id);
    }

    /**
     * The library's FirebaseAnalytics has no getter for the user id; only this stub reads it back.
     */
    public String getUserId() {
        return userId;
    }
}
