/*
 * Stand-in for the support library's WakefulBroadcastReceiver (obfuscated as e), used only for its static
 * startWakefulService: it starts the service (no wake lock is held).
 */
package android.support.v4.b;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class e {

    public static ComponentName a_(Context context, Intent intent) {
        return context.startService(intent);
    }
}
