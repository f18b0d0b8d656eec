/*
 * Logs the user out of the server and retries until that succeeds. onHandleIntent marks the
 * session logged out and, when online, posts to EXPIRE_TOKEN_URL with this service as the
 * callback. When offline, or when the reply is not valid, onFailure enables NetworkReceiver. A
 * later connectivity broadcast then restarts this service while the user is still logged out. A
 * valid reply wipes the preferences except api, username and remember, and disables the receiver
 * again. A "relogin" extra sends the user to LoginActivity regardless of the outcome.
 */
package in.alnovo.gstar.controller;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.b.e;

import com.google.gson.JsonParser;

import in.alnovo.gstar.LoginActivity;
import in.alnovo.gstar.util.AppUtils;
import in.alnovo.gstar.util.PrefStore;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@SuppressWarnings("ALL")
public class LogoutService extends IntentService implements Callback {
    private PrefStore session;

    public LogoutService() {
        super("LogoutService");
    }

    /**
     * Reached from the network layer, directly when offline, and from onResponse on a bad reply.
     * Enabling the receiver is the only retry mechanism.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();

        // We'll handle logout through network changes
        // or re-logins.

        // Enable network receiver.
        ComponentName component = new ComponentName(this, NetworkReceiver.class);
        getPackageManager().setComponentEnabledSetting(
                component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    protected void onHandleIntent(Intent i) {
        // session is kept in a field because onResponse runs later, on an OkHttp thread, and reads
        // it.
        session = new PrefStore(this);

        // Set user as logged out.
        session.putBoolean("login", false);

        // Check if network is available.
        if (AppUtils.isNetworkConnected(this))
            ApiClient.post(
                    this, ApiClient.EXPIRE_TOKEN_URL, "", this);
        else
            onFailure(null, new IOException("Unable to connect"));

        // Send the user back to login if re-login was requested.
        if (i.getBooleanExtra("relogin", false)) {
            // Login opens at once without waiting for the asynchronous logout reply. NEW_TASK is
            // required because a service has no task of its own, and CLEAR_TOP closes any
            // activities above LoginActivity.
            Intent loginActivity = new Intent(getApplicationContext(), LoginActivity.class);
            loginActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            loginActivity.putExtra("exit", true);
            startActivity(loginActivity);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            String responseStr = response.body().string();
            // A body that is not a JSON object, or one that lacks "valid", throws as well. It is
            // routed to onFailure just like {"valid":false}.
            boolean valid = new JsonParser().parse(responseStr).
                    getAsJsonObject().get("valid").getAsBoolean();
            if (!valid)
                throw new Exception("Unable to logout");

            /* Retain following details:
             *      api (URL)
             *      username
             *      remember (CheckBox bool)
             */

            String api = session.getApiUrl();
            String username = session.getString("username");
            boolean remember = session.getBoolean("remember");

            // Everything else, tokens included, is wiped, and then the three values read above are
            // written back.
            session.clear();
            session.putString("api", api);
            session.putString("username", username);
            session.putBoolean("remember", remember);

            // Disable network receiver when in logged out state.
            ComponentName component = new ComponentName(this, NetworkReceiver.class);
            // Disabled so that connectivity changes stop restarting the service once logout has
            // succeeded.
            getPackageManager().setComponentEnabledSetting(
                    component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            onFailure(call, new IOException(e.getMessage()));
        }
    }

    /** Receiver for handling logout on network changes. */
    public static class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Retry the pending logout once connectivity is available.
            if (AppUtils.isNetworkConnected(context)) {
                // onHandleIntent sets login to false first, so a retry runs only while no later
                // login has set it back to true.
                PrefStore session = new PrefStore(context);

                // Don't try logging out if the user is logged in.
                if (!session.getBoolean("login"))
                    e.a_(context, new Intent(
                            context, LogoutService.class));
            }
        }
    }
}
