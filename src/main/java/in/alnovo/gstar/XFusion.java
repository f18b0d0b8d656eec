package in.alnovo.gstar;

import android.app.Application;

import com.google.android.gms.b.e;

public class XFusion extends Application {
    public static boolean isDevelopment;
    private e tracker;

    /*Analytics tracker of the app, made once*/
    public synchronized e getTracker() {
        // Synchronized, so concurrent first calls still share a single instance.
        if (tracker == null)
            tracker = new e();
        return tracker;
    }
}
