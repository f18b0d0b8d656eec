/*
 * Robolectric tests of the device map screen; each test calls openMap first, since every helper
 * reads the fragment and map fields it sets. Private state is reached by reflection: the
 * fragment's map field, the map's shown() list and a marker's icon field. Markers are found by the
 * size of their b() list or by the device id in their d() JSON. They are placed on screen with
 * point() and tapped with touch events sent to the map view.
 */
package in.alnovo.gstar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import in.alnovo.gstar.MainActivity;
import in.alnovo.gstar.R;

public class DeviceMapTest extends ScreenTest {
    private DeviceMapFragment fragment;
    /**
     * Both fields are set only by openMap. The condition inside the wait assigns map, so map holds
     * the last value read once the wait ends.
     */
    private com.a.f map;

    private void openMap() throws Exception {
        fragment = open(R.string.scr_dmap, DeviceMapFragment.class);
        Field field = DeviceMapFragment.class.getDeclaredField("map");
        field.setAccessible(true);
        // The wait ends only when the field is set and markers() is not empty.
        waitFor("the map", () -> {
            try {
                return (map = (com.a.f) field.get(fragment)) != null && markers().size() > 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /* The markers the map shows: lone markers and clusters */
    @SuppressWarnings("unchecked")
    private List<com.a.h> markers() throws Exception {
        Method shown = map.getClass().getDeclaredMethod("shown");
        shown.setAccessible(true);
        // The shown list is copied, so the tests' loops and counts are not affected by later
        // changes to the map's own list.
        return new ArrayList<>((List<com.a.h>) shown.invoke(map));
    }

    /**
     * Gives the first shown marker for which e() holds and whose b() list has this size, or null
     * if there is none. The spreading test relies on that null to show the six-member group is
     * gone.
     */
    private com.a.h cluster(int size) throws Exception {
        for (com.a.h marker : markers())
            if (marker.e() && marker.b().size() == size) return marker;
        return null;
    }

    /**
     * Skips markers for which e() holds and matches the rest on the "device_device_device_id"
     * string in their d() JSON. It gives null when no such marker is shown, and point() then
     * throws on it.
     */
    private com.a.h device(String id) throws Exception {
        for (com.a.h marker : markers())
            if (!marker.e() && ((JsonObject) marker.d()).get("device_device_device_id").getAsString().equals(id)) return marker;
        return null;
    }

    private int iconWidth(com.a.h marker) throws Exception {
        Field icon = marker.getClass().getDeclaredField("icon");
        icon.setAccessible(true);
        return ((com.google.android.gms.maps.model.a_2) icon.get(marker)).a(app).getWidth();
    }

    private Point point(com.a.h marker) {
        return map.a().a(marker.c());
    }

    private View mapView() {
        return ((ViewGroup) fragment.u().findViewById(R.id.map_container)).getChildAt(0);
    }

    private void tap(Point at) {
        View view = mapView();
        long now = SystemClock.uptimeMillis();
        // Both events carry the same down time, and the up follows 50 ms later at the same point,
        // so the pair is a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        waitFor("the tap", () -> true);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theMapShowsTheDevicesAndADevicesDetails() throws Exception {
        openMap();
        // Exactly three markers are expected at first: the six- and three-member groups found by
        // cluster() below, and the lone MTR-SAC-31 tapped later.
        assertEquals(3, markers().size());
        for (com.a.h marker : cluster(6).b())
            assertTrue(((JsonObject) marker.d()).get("device_device_device_id").getAsString().matches("GW-OAK-0[12]|GW-SFO-01|MTR-OAK-1[12]|SL-OAK-101"));
        for (com.a.h marker : cluster(3).b())
            assertTrue(((JsonObject) marker.d()).get("device_device_device_id").getAsString().matches("GW-SJC-01|MTR-SJC-21|SL-SJC-201"));
        for (com.a.h marker : markers()) {
            Point at = point(marker);
            assertTrue(at.x > 0 && at.x < mapView().getWidth() && at.y > 0 && at.y < mapView().getHeight());
        }

        tap(point(device("MTR-SAC-31")));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("Capitol Meter 31", text(sheet, R.id.txt_title_address));
        assertEquals("Smart Meter", text(sheet, R.id.txt_title));
        assertEquals("EM-10", text(sheet, R.id.txt_model));
        assertEquals("NB-IoT", text(sheet, R.id.txt_tech));
        assertEquals("Meterix", text(sheet, R.id.txt_vendor));
        assertEquals("N/A", text(sheet, R.id.txt_ip));
        assertEquals("70:B3:D5:00:31:1F", text(sheet, R.id.txt_mac));
        assertEquals("Sacramento, California, United States", text(sheet, R.id.txt_currentaddress));
        long lastInform = MainActivity.dateFormat.parse(text(sheet, R.id.txt_last_inform)).getTime();
        // The last inform time must lie 155 minutes before now, within 5 minutes. With now at T
        // ms, the target is T − 9,300,000 and the gap must stay under 300,000.
        assertTrue(Math.abs(System.currentTimeMillis() - 155 * 60000 - lastInform) < 5 * 60000);
        assertEquals("", text(sheet, R.id.txt_host_stat));

        assertFalse(sheet.findViewById(R.id.txt_latitude).isShown());
        sheet.findViewById(R.id.btn_view_more).performClick();
        assertEquals("38.5758", text(sheet, R.id.txt_latitude));
        assertEquals("-121.4789", text(sheet, R.id.txt_longitude));
        assertTrue(sheet.findViewById(R.id.txt_longitude).isShown());

        sheet.findViewById(R.id.fab_performance).performClick();
        // The performance button must bring up PerformanceDashboardFragment and close the sheet.
        // The string under "device" from that fragment's j() must contain the quoted id.
        waitFor("the device's page", () -> shown() instanceof PerformanceDashboardFragment);
        assertFalse(sheet.isShowing());
        assertTrue(shown().j().getString("device").contains("\"MTR-SAC-31\""));
    }

    @Test
    public void aClusterSpreadsOnATapAndGathersOnAMapTap() throws Exception {
        openMap();
        Point centre = point(cluster(6));
        tap(centre);
        // The count goes from 3 to 8: the group's marker leaves and its six members appear singly.
        assertEquals(null, cluster(6));
        assertEquals(8, markers().size());
        List<Integer> xs = new ArrayList<>();
        for (String id : new String[]{"GW-OAK-01", "GW-OAK-02", "GW-SFO-01", "MTR-OAK-11", "MTR-OAK-12", "SL-OAK-101"}) {
            Point at = point(device(id));
            assertEquals(centre.y, at.y, 1);
            xs.add(at.x);
        }
        xs.sort(null);
        // Sorted, the x positions step by 48 from centre.x − 144 to centre.x + 96, each within 1
        // pixel, and i = 3 sits on the centre itself.
        for (int i = 0; i < 6; i++)
            assertEquals(centre.x + (i - 3) * 48, xs.get(i), 1);

        waitFor("the models' icons", () -> {
            try {
                return iconWidth(device("GW-OAK-01")) == 60 && iconWidth(device("MTR-OAK-11")) == 60;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(iconWidth(device("SL-OAK-101")) != 60);

        // After a tap at a fixed point, the three markers must return, with the six-member group
        // back at its old point. Point.equals compares x and y.
        tap(new Point(300, 200));
        assertEquals(3, markers().size());
        assertEquals(centre, point(cluster(6)));
    }

    @Test
    public void theFilterActionIsComingSoon() throws Exception {
        openMap();
        activity.toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Coming Soon", text(dialog, R.id.txtTitle));
        assertEquals("This feature is not available yet.", text(dialog, R.id.txtMessage));
    }
}
