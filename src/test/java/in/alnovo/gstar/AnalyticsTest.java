/*
 * Checks what the app reports to its analytics tracker by searching the hits list of the
 * application's tracker, each hit a map of measurement keys. One test signs in, opens Settings
 * from the drawer and logs out, then looks up the event and screen-view hits each step sent. The
 * other points the app at a local HTTP server whose only answer is a one-row hourly chart reply,
 * and waits for the line chart's failure to arrive as an exception hit.
 */
package in.alnovo.gstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import in.alnovo.gstar.fragment.SettingsFragment;

public class AnalyticsTest extends AppTest {

    /**
     * Works on a copy, so hits added later do not change the list being searched.
     */
    private List<Map<String, String>> hits() {
        return new ArrayList<>(((XFusion) app).getTracker().hits);
    }

    /**
     * Returns the first hit whose &t type matches and whose key holds the value, or null; e.g.
     * ("screenview", "&cd", "Login") finds the sign-in screen view.
     */
    private Map<String, String> hit(String type, String key, String value) {
        for (Map<String, String> hit : hits())
            if (type.equals(hit.get("&t")) && value.equals(hit.get(key))) return hit;
        return null;
    }

    @Test
    public void screensAndActionsReachTheTracker() {
        // Marks the tutorial as seen so its overlay does not come up over the dashboard.
        app.getSharedPreferences("AUTOLINQ TAP", Context.MODE_PRIVATE).edit().putBoolean("TAP", true).commit();
        MainActivity main = signIn();
        assertEquals("Login", hit("event", "&ea", "Signing in").get("&ec"));
        // The sign-in screen view carries custom dimensions: &cd4 holds the user id and &cd1 the
        // device's time-zone display name.
        Map<String, String> signedIn = hit("screenview", "&cd", "Login");
        assertEquals("alice.morgan@examplecorp.com", signedIn.get("&cd4"));
        assertEquals(TimeZone.getDefault().getDisplayName(), signedIn.get("&cd1"));
        assertEquals("alice.morgan@examplecorp.com", FirebaseAnalytics.getInstance(app).getUserId());
        // The dashboard's screen view can come after sign-in returns, so it is waited for rather
        // than asserted at once.
        waitFor("the dashboard's screen view", () -> hit("screenview", "&cd", "Dashboard") != null);

        ViewGroup menu = main.getDrawer().getLeftMenuView().findViewById(R.id.layout_left_menu);
        // The Settings item is found by type and title rather than by position.
        for (int i = 0; i < menu.getChildCount(); i++)
            if (menu.getChildAt(i) instanceof com.d.a.c && ((com.d.a.c) menu.getChildAt(i)).getTitle().equals("Settings"))
                menu.getChildAt(i).performClick();
        waitFor("the settings", () -> main.f().a(R.id.fragment_container) instanceof SettingsFragment);
        assertEquals("Home", hit("event", "&ea", "Navigating to the Settings").get("&ec"));
        assertTrue(hit("screenview", "&cd", "Settings") != null);

        // The drawer footer opens the logout confirmation, and its submit button sends the Logging
        // out event.
        main.getDrawer().getLeftMenuView().findViewById(R.id.layout_footer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        assertEquals("Home", hit("event", "&ea", "Logging out").get("&ec"));
    }

    @Test
    public void aFailingLineChartIsReportedAsAnException() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress().
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front.createContext("/", exchange -> {
            // The reply is a one-row list, on which the test expects the line chart to fail.
            byte[] body = "{\"valid\":true,\"object\":[{\"device_devicetype_alias\":null,\"hours\":0,\"total_failure_count\":1}]}"
                    .getBytes(StandardCharsets.UTF_8);
            // Only the hourly grouped path gets 200 with the body; every other request gets 404
            // with no body (length -1).
            boolean hourly = exchange.getRequestURI().getPath().endsWith("/worst/device/type/grouped/hourly");
            exchange.sendResponseHeaders(hourly ? 200 : 404, hourly ? body.length : -1);
            if (hourly) exchange.getResponseBody().write(body);
            exchange.close();
        });
        front.start();
        try {
            app.getSharedPreferences("AUTOLINQ TAP", Context.MODE_PRIVATE).edit().putBoolean("TAP", true).commit();
            // Stored as signed in with this server as the api base, so MainActivity starts without
            // the sign-in screen.
            prefs().edit().putString("api", "http://127.0.0.1:" + front.getAddress().getPort() + "/")
                    .putBoolean("login", true).putString("user_id", "alice.morgan@examplecorp.com").commit();
            Robolectric.buildActivity(MainActivity.class).setup();
            // &exf 0 marks a non-fatal exception; its &exd description must begin with the
            // exception class and the fragment and method it came from.
            waitFor("the exception hit", () -> hit("exception", "&exf", "0") != null);
            assertTrue(hit("exception", "&exf", "0").get("&exd")
                    .startsWith("UnsupportedOperationException (@HomeFragment:showLineChart:"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            front.stop(0);
        }
    }
}
