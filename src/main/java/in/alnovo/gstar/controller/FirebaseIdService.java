/*
 * Stores the value from FirebaseInstanceId.a().d() under the "fcm" preference key whenever a()
 * runs. Only the fact of a refresh is logged, not the token.
 */
package in.alnovo.gstar.controller;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import in.alnovo.gstar.util.PrefStore;

@SuppressWarnings("ALL")
public class FirebaseIdService extends FirebaseInstanceIdService {
    @Override
    public void a() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.a().d();
        Log.e("FirebaseService", "Firebase token refreshed");

        // Store token.
        new PrefStore(this).putString("fcm", refreshedToken);
    }
}
