/*
 * Checks the app's Firebase services by starting whichever service the manifest declares for each
 * Firebase intent action, then reading what that service stored or logged.
 */
package in.alnovo.gstar;

import static org.junit.Assert.assertEquals;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class PushTest extends AppTest {

    /* Starts the service the manifest declares for the action, with the event's intent */
    private void deliver(Intent event) throws Exception {
        // Setting the package limits the lookup to this app's own manifest entries.
        event.setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().resolveService(event, 0);
        Class<? extends Service> type = Class.forName(service.serviceInfo.name).asSubclass(Service.class);
        // The resolved class is built with the event's intent and run through create and
        // startCommand with flags 0 and start id 1.
        Robolectric.buildService(type, event).create().startCommand(0, 1);
    }

    @Test
    public void refreshedTokenIsStored() throws Exception {
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        // The stored fcm preference must equal what FirebaseInstanceId.a().d() returns.
        assertEquals(FirebaseInstanceId.a().d(), prefs().getString("fcm", null));
    }

    @Test
    public void receivedMessageIsLoggedAsJson() throws Exception {
        ShadowLog.clear();
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1234")
                .putExtra("title", "Device down").putExtra("device_id", "GW-OAK-02"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseService");
        // Compared as parsed JSON, so key order does not matter; the from extra is not part of the
        // expected object.
        assertEquals(JsonParser.parseString("{\"title\":\"Device down\",\"device_id\":\"GW-OAK-02\"}"),
                JsonParser.parseString(logs.get(logs.size() - 1).msg));
    }
}
