/* Stand-in for Google Analytics' HitBuilders: screen view (d), event (a_2) and exception (b_2) hits as parameter maps. */
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public class b {

    /* ScreenViewBuilder */
    public static class d {
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    /* EventBuilder */
    public static class a_2 {
        private final Map<String, String> hit = new HashMap<>();

        public a_2() {
            hit.put("&t", "event");
        }

        public a_2 a(String category) {
            hit.put("&ec", category);
            return this;
        }

        public a_2 b(String action) {
            hit.put("&ea", action);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }

    /* ExceptionBuilder */
    public static class b_2 {
        private final Map<String, String> hit = new HashMap<>();

        public b_2() {
            hit.put("&t", "exception");
        }

        public b_2 a(String description) {
            hit.put("&exd", description);
            return this;
        }

        public b_2 a(boolean fatal) {
            hit.put("&exf", fatal ? "1" : "0");
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }
}
