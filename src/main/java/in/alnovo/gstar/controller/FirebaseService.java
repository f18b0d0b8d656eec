/*
 * When remoteMessage and remoteMessage.a() are non-null, converts that value to a JSON object with
 * Gson and logs it. Failures, such as a value that is not a JSON object, are printed and ignored.
 */
package in.alnovo.gstar.controller;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;

@SuppressWarnings("ALL")
public class FirebaseService extends FirebaseMessagingService {
    @Override
    public void a(com.google.firebase.messaging.a_2 remoteMessage) {
        // Log json string of the notification if any.
        try {
            if (remoteMessage != null && remoteMessage.a() != null)
                Log.e("FirebaseService", new Gson().toJsonTree(remoteMessage.a()).getAsJsonObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
