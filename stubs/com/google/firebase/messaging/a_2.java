/* Stand-in for Firebase's RemoteMessage: getData (a) is the bundle's string values, without the reserved keys. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private final Map<String, String> data = new HashMap<>();

    public a_2(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
    }

    public Map<String, String> a() {
        return data;
    }
}
