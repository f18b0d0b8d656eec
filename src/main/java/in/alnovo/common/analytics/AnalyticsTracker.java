/*
 * Offers static helpers that fetch a tracker by reflection from the running Application and hand
 * it a screen name, property pairs, an action and label, or a parsed exception description. All
 * four repeat the same lookup: read the application class name from the package info, load and
 * cast to it, call its public no-argument getTracker(), and cast the result to e. A null tracker
 * makes a call do nothing, and every exception, such as a missing method or failed cast, is
 * printed and swallowed, so callers never see an error.
 */
package in.alnovo.common.analytics;

import android.app.Application;

import com.google.android.gms.b.b;
import com.google.android.gms.b.d;
import com.google.android.gms.b.e;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class to track Analytics over different screens
 */
public class AnalyticsTracker {
    public static void trackScreen(Application application, String screenName) {
        try {
            // The tracker comes from the application class's own getTracker() method
            String myApp = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).applicationInfo.className;
            // With no custom Application declared, className is null and Class.forName throws,
            // which the catch absorbs.
            Class<?> myClass = Class.forName(myApp);
            Object myObject = myClass.cast(application);
            // getMethod finds only public methods, inherited ones included, so getTracker must be
            // public and take no arguments.
            Method method = myObject.getClass().getMethod("getTracker");
            e tracker;
            tracker = (e) method.invoke(myObject);
            if (tracker != null) {
                tracker.a(screenName);
                tracker.a(new b.d().a());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackScreenWithProperties(Application application, String screenName, HashMap<String, String> properties) {
        try {
            String myApp = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).applicationInfo.className;
            Class<?> myClass = Class.forName(myApp);
            Object myObject = myClass.cast(application);
            Method method = myObject.getClass().getMethod("getTracker");
            e tracker;
            tracker = (e) method.invoke(myObject);
            if (tracker != null) {
                tracker.a(screenName);
                // HashMap keys come in no fixed order, so properties reach the tracker in an
                // unspecified order. A null map throws here after the screen name was already
                // passed, and the final call is skipped.
                ArrayList<String> keys = new ArrayList<>(properties.keySet());
                for (String key : keys)
                    tracker.a(key, properties.get(key));
                tracker.a(new b.d().a());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackEvent(Application application, String action, String label) {
        try {
            String myApp = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).applicationInfo.className;
            Class<?> myClass = Class.forName(myApp);
            Object myObject = myClass.cast(application);
            Method method = myObject.getClass().getMethod("getTracker");
            e tracker;
            tracker = (e) method.invoke(myObject);
            if (tracker != null) {
                tracker.a(new b.a_2()
                        .a(action)
                        .b(label)
                        .a());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackException(Application application, Exception exception) {
        try {
            String myApp = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).applicationInfo.className;
            Class<?> myClass = Class.forName(myApp);
            Object myObject = myClass.cast(application);
            Method method = myObject.getClass().getMethod("getTracker");
            e tracker;
            tracker = (e) method.invoke(myObject);
            if (tracker != null) {
                // The parser is built from the application context and null; its a(...) takes the
                // current thread's name and the exception to build the description.
                d exceptionParser = new d(application.getApplicationContext(), null);

                // Create an exception description.
                String exDescription = exceptionParser.a(Thread.currentThread().getName(), exception);

                // Create an exception builder, set the description, whether the exception was fatal
                // and send to the Google Analytics.
                tracker.a(new b.b_2().a(exDescription).a(false).a());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
