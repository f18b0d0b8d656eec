/*
 * Stand-in for Google Analytics' Tracker: set values (the screen name is "&cd") go with every hit sent; each hit is
 * recorded in hits and logged.
 */
package com.google.android.gms.b;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class e {
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, String> values = new HashMap<>();

    public synchronized void a(String screenName) {
        values.put("&cd", screenName);
    }

    public synchronized void a(String key, String value) {
        values.put(key, value);
    }

    public synchronized void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(values);
        sent.putAll(hit);
        hits.add(sent);
        Log.i("GAv4", "Hit sent: " + sent);
    }
}
