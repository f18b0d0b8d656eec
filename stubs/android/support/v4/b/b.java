/*
 * Stand-in for the support library's IntentCompat (obfuscated as b): the framework's Intent.makeRestartActivityTask.
 */
package android.support.v4.b;

import android.content.ComponentName;
import android.content.Intent;

public class b {

    public static Intent a(ComponentName mainActivity) {
        return Intent.makeRestartActivityTask(mainActivity);
    }
}
