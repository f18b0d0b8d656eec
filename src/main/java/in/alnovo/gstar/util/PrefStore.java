package in.alnovo.gstar.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import in.alnovo.gstar.R;
import in.alnovo.gstar.XFusion;

import java.util.Calendar;

/**
 * Every write calls apply(), which updates memory at once and saves to disk in the background.
 */
@SuppressLint("CommitPrefEdits")
public class PrefStore {

    /*App preferences*/
    private SharedPreferences preferences;
    /*Editor for app preferences*/
    private SharedPreferences.Editor editor;

    /*Constructor for creating app preferences*/
    public PrefStore(Context context) {
        // With a null context preferences stays null, so every later call throws
        // NullPointerException.
        if (context != null) {
            preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        }
    }

    /*Returns "from" time stored in app preferences, six hours ago by default*/
    public long getFromTime() {
        Calendar from = Calendar.getInstance();
        // The default is six hours before now. For example, at 18:00 it returns 12:00 the same
        // day.
        from.add(Calendar.HOUR, -6);
        return preferences.getLong("from", from.getTimeInMillis());
    }

    /*Returns value stored against key in app preferences*/
    public String getString(String name) {
        // Missing keys read as "", so callers can trim the result without checking for null.
        return preferences.getString(name, "");
    }

    /*Stores value in app preferences against key*/
    public void putLong(String name, long value) {
        // Each write takes a fresh editor; the field keeps only the last one.
        editor = preferences.edit();
        editor.putLong(name, value);
        editor.apply();
    }

    /*Stores value in app preferences against key*/
    public void putString(String name, String value) {
        editor = preferences.edit();
        editor.putString(name, value);
        editor.apply();
    }

    /*Stores value in app preferences against key*/
    public void putBoolean(String name, boolean value) {
        editor = preferences.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    public long getToTime() {
        Calendar to = Calendar.getInstance();
        // With no stored "to" value this returns the current time.
        return preferences.getLong("to", to.getTimeInMillis());
    }

    public Boolean getBoolean(String name) {
        return preferences.getBoolean(name, false);
    }

    public long getLong(String name) {
        // A missing key gives the current time, not 0.
        return preferences.getLong(name, Calendar.getInstance().getTimeInMillis());
    }

    public void clear() {
        editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    /*Returns api url stored against "api" as key*/
    public String getApiUrl() {
        // A stored "api" value takes priority over both defaults; XFusion.isDevelopment only picks
        // the default.
        return (XFusion.isDevelopment ? preferences.getString("api", "http://test.example:7878/") : preferences.getString("api", "https://api.example:8443/"));
    }

    public void remove(String name) {
        editor = preferences.edit();
        editor.remove(name);
        editor.apply();
    }
}
