/*
 * Tests the dashboard tiles against the platform server: what they show for the last six hours,
 * opening a device from the worst-devices list, and how they react when calls fail and then
 * succeed again. The shared dashboard helper signs in past the tutorial and waits until loaded
 * finds no tile still loading. pullDown fakes the swipe gesture that reloads every tile, and the
 * failure test flips the stored api address between an unreachable port and the server.
 */
package in.alnovo.gstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;

import in.alnovo.gstar.custom.ChartMarkerView;
import in.alnovo.gstar.fragment.HomeFragment;
import in.alnovo.gstar.fragment.PerformanceDashboardFragment;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;

public class DashboardTest extends AppTest {
    /**
     * The four tiles that must be hidden while the connection alert shows.
     */
    static final int[] MAIN_TILES = {R.id.tileCircleChart, R.id.tile_line_chart, R.id.tileProgressChart, R.id.tile_tabular_data};

    /* Signs in with the tutorial marked as seen and waits until every tile has its answer */
    static HomeFragment dashboard(AppTest test) {
        // Marks the tutorial as seen so its overlay does not cover the tiles.
        test.app.getSharedPreferences("AUTOLINQ TAP", Context.MODE_PRIVATE).edit().putBoolean("TAP", true).commit();
        MainActivity main = test.signIn();
        HomeFragment home = (HomeFragment) main.f().a(R.id.fragment_container);
        // Waits until loaded finds none of the six tiles still loading.
        test.waitFor("every tile", () -> loaded(home.u()));
        return home;
    }

    /**
     * A tile counts as loading only while both it and its progress indicator are visible, so a
     * hidden tile counts as done too; true only when none of the six is loading.
     */
    static boolean loaded(View root) {
        int[][] tiles = {{R.id.tileCircleChart, R.id.indicator_circle_chart}, {R.id.tile_line_chart, R.id.indicator_line_chart_view},
                {R.id.tileProgressChart, R.id.indicator_progress_chart}, {R.id.tile_tabular_data, R.id.indicator_tabular_data},
                {R.id.tileActiveUser, R.id.indicator_progress_active_users}, {R.id.tileHeartbeat, R.id.indicator_progress_missing_heartbeat}};
        for (int[] tile : tiles)
            if (root.findViewById(tile[0]).getVisibility() == View.VISIBLE && root.findViewById(tile[1]).getVisibility() == View.VISIBLE)
                return false;
        return true;
    }

    static String subtitle(HomeFragment home) {
        // The subtitle is the first text shown under txt_sub_title, a time window written as two
        // dates joined by an arrow.
        return texts(home.m().findViewById(R.id.txt_sub_title)).get(0);
    }

    @Test
    public void tilesFillForTheLastSixHours() throws Exception {
        HomeFragment home = dashboard(this);
        View root = home.u();
        String[] window = subtitle(home).split(" → ");
        SimpleDateFormat format = new SimpleDateFormat(app.getString(R.string.toolbar_format));
        // Both ends are parsed with the toolbar format; their gap must be six hours, 21,600,000
        // ms, within one minute.
        long span = format.parse(window[1]).getTime() - format.parse(window[0]).getTime();
        assertTrue(subtitle(home), Math.abs(span - 6 * 3600000L) <= 60000);

        View counter = (View) root.findViewById(R.id.txt_value).getParent();
        // The counter first shows 12 Vehicles and, after four more seconds of looper time,
        // switches to 3 Types.
        waitFor("the counter", () -> texts(counter).equals(List.of("12", "Vehicles")));
        assertEquals(List.of("UP", "58.33%", "(7)", "DOWN", "16.67%", "(2)", "UNKNOWN", "25%", "(3)"),
                texts(root.findViewById(R.id.tileCircleChart)).subList(3, 12));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of("3", "Types"), texts(counter));

        List<ILineDataSet> lines = ((LineChart) root.findViewById(R.id.line_chart)).getLineData().i();
        assertEquals(List.of("GATEWAY", "SMART METER", "STREET LIGHT"), texts(root.findViewById(R.id.table_layout1)));
        // Totals summed over every point of each of the three data sets, in the order of the table
        // rows, must be 10, 10 and 7.
        int[] failures = new int[3];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < lines.get(i).v(); j++) failures[i] += lines.get(i).f(j).b();
        assertEquals(List.of(10, 10, 7), List.of(failures[0], failures[1], failures[2]));
        // The marker's txt_x is checked against the first point of the first line.
        ChartMarkerView marker = new ChartMarkerView(home.m(), true);
        marker.a(lines.get(0).f(0), null);
        assertEquals(lines.get(0).f(0).h(), text(marker, R.id.txt_x));

        // Each command row holds its type, a total, a blank and two counts that add up to the
        // total: 9 = 6 + 3, 3 = 2 + 1, 3 = 1 + 2.
        assertEquals(List.of("Commands", "#Gateway", "9", "", "6", "3", "#Smart Meter", "3", "", "2", "1", "#Street Light", "3", "", "1", "2"),
                texts(root.findViewById(R.id.tileProgressChart)));
        assertEquals(List.of("Oakland Gateway 02", "7", "Harbor Meter 12", "5"), texts(root.findViewById(R.id.layout_worst_devices)).subList(0, 4));
        // The total (3) is the mobile count plus the web count, 1 + 2.
        assertEquals(List.of("Active Users", "Mobile", "1", "Web", "2", "Total", "(3)"), texts(root.findViewById(R.id.tileActiveUser)));
        assertEquals(List.of("Missing Heartbeat", "Gateway", "10", "Smart Meter", "10", "Street Light", "7"),
                texts(root.findViewById(R.id.tileHeartbeat)));
        // With every call answered, the connection alert stays hidden.
        assertEquals(View.GONE, root.findViewById(R.id.layout_alert).getVisibility());
    }

    @Test
    public void tappingAWorstDeviceOpensItsPage() {
        HomeFragment home = dashboard(this);
        ((ViewGroup) home.u().findViewById(R.id.layout_worst_devices)).getChildAt(2).performClick();
        waitFor("the device page", () -> home.m().f().a(R.id.fragment_container) instanceof PerformanceDashboardFragment);
        String device = home.m().f().a(R.id.fragment_container).j().getString("device");
        // The string under "device" is JSON text of the tapped device, checked by its alias field.
        assertTrue(device, device.contains("\"device_device_alias\":\"Harbor Meter 12\""));
    }

    @Test
    public void failingCallsHideTheirTilesAndShowTheConnectionAlert() throws Exception {
        HomeFragment home = dashboard(this);
        View root = home.u();
        // Opening and closing a server socket on port 0 yields a local port with nothing
        // listening, so the reload calls fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            prefs().edit().putString("api", "http://127.0.0.1:" + closed.getLocalPort() + "/").commit();
        }
        pullDown(root.findViewById(R.id.swipe_refresh));
        waitFor("the connection alert", () -> root.findViewById(R.id.layout_alert).getVisibility() == View.VISIBLE);
        // All four main tiles are gone, and the alert holds its title and the request failure
        // text.
        for (int tile : MAIN_TILES) assertEquals(View.GONE, root.findViewById(tile).getVisibility());
        assertEquals(List.of("Unable to connect", app.getString(R.string.request_failure)), texts(root.findViewById(R.id.layout_alert)));

        // Pointing back at the server and pulling again must restore the tiles; the tabular tile
        // being shown proves they came back, since loaded alone also passes for hidden tiles.
        prefs().edit().putString("api", server.baseUrl()).commit();
        pullDown(root.findViewById(R.id.swipe_refresh));
        waitFor("the tiles again", () -> loaded(root) && root.findViewById(R.id.tile_tabular_data).isShown());
        assertEquals(View.GONE, root.findViewById(R.id.layout_alert).getVisibility());
    }

    /**
     * Fakes a swipe with one timestamp: down at y 10, a move to half the distance, then up at the
     * full distance; 200 dp is scaled by density, e.g. 400 px at density 2.
     */
    static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        float distance = 200 * view.getResources().getDisplayMetrics().density;
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, distance / 2}, {MotionEvent.ACTION_UP, distance}})
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
    }
}
