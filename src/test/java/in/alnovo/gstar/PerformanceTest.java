/*
 * Drives the device performance screen end to end under Robolectric. Each test signs in and opens
 * PerformanceDashboardFragment in one of two ways: by tapping a row in the dashboard's worst
 * devices, or by giving the fragment a device id and alias in its arguments. The pages are then
 * read through the fragment's static viewPager and dataCache, and helpers find a page's view by
 * its tab title, so assertions name pages rather than positions. Because those static fields
 * outlive any one fragment, the @Before step clears them. Tests that change the time window go
 * through the filter menu item and hand a result back to the activity.
 */
package in.alnovo.gstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonObject;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import in.alnovo.gstar.adapter.TabPagerAdapter;
import in.alnovo.gstar.controller.ApiClient;
import in.alnovo.gstar.fragment.HomeFragment;
import in.alnovo.gstar.fragment.PerformanceDashboardFragment;
import in.alnovo.gstar.util.AppUtils;
import in.alnovo.rangepicker.RangePickerResources;
import in.alnovo.rangepicker.TimePicker;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PerformanceTest extends AppTest {
    /**
     * Set by openFromWorstDevices or openById; every helper that reads views goes through it, so
     * one of those must run first.
     */
    private MainActivity main;

    @Before
    public void forgetTheLastPage() {
        // The fragment keeps its device, pager and cache in static fields, so without this reset a
        // test would see the pager and cached replies left by the test before it.
        PerformanceDashboardFragment.device = null;
        PerformanceDashboardFragment.viewPager = null;
        PerformanceDashboardFragment.dataCache.clear();
        // Stores TAP as true in the AUTOLINQ TAP preferences before each test, so every test
        // starts from the same value of that flag.
        app.getSharedPreferences("AUTOLINQ TAP", Context.MODE_PRIVATE).edit().putBoolean("TAP", true).commit();
    }

    private TabPagerAdapter pages() {
        // Throws a NullPointerException if called before the fragment has set a pager, because the
        // reset leaves viewPager null.
        return (TabPagerAdapter) PerformanceDashboardFragment.viewPager.getAdapter();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Collects the adapter's c(i) as text for each index below b(), so a title's position in
        // this list is the index that page() and currentPage() use.
        for (int i = 0; i < pages().b(); i++) titles.add(pages().c(i).toString());
        return titles;
    }

    private View page(String title) {
        // The title must be one of the device's pages, since indexOf gives -1 for any other and
        // that -1 would be passed to the adapter's a().
        return pages().a(titles().indexOf(title)).getView();
    }

    private String currentPage() {
        // Maps the pager's current item back through titles(), so it relies on the titles being in
        // pager order.
        return titles().get(PerformanceDashboardFragment.viewPager.getCurrentItem());
    }

    private View screen() {
        // Root of the activity window, used for views such as txt_title and txt_sub_title that sit
        // outside the pages.
        return main.getWindow().getDecorView();
    }

    private void waitForPages(int count) {
        // Checks three things in one condition: the container holds the dashboard fragment, the
        // static pager is set, and the adapter's b() equals the expected count.
        waitFor("the performance pages", () -> main.f().a(R.id.fragment_container) instanceof PerformanceDashboardFragment
                && PerformanceDashboardFragment.viewPager != null && pages().b() == count);
    }

    /* Signs in and taps the device's row in the dashboard's worst devices */
    private void openFromWorstDevices(String alias) {
        main = signIn();
        ViewGroup worst = main.findViewById(R.id.layout_worst_devices);
        waitFor("the worst devices", () -> worst.getChildCount() > 0);
        // Clicks each row whose texts contain the alias; the loop does not stop at the first
        // match.
        for (int i = 0; i < worst.getChildCount(); i++)
            if (texts(worst.getChildAt(i)).contains(alias)) worst.getChildAt(i).performClick();
        // A device opened this way is expected to end up with three pages: Overview, Sensor
        // Performance and Sensor Inventory.
        waitForPages(3);
    }

    /* Opens the page the way an alert row does: with the device's id and alias */
    private void openById(String id, String alias) {
        main = signIn();
        Bundle args = new Bundle();
        args.putString("device_id", id);
        args.putString("device_alias", alias);
        PerformanceDashboardFragment fragment = new PerformanceDashboardFragment();
        // Arguments go in through the fragment's g() before AppUtils.replaceFragment shows it.
        // Unlike openFromWorstDevices this does not wait, so callers wait for the pages or the
        // alert themselves.
        fragment.g(args);
        AppUtils.replaceFragment(main, fragment);
    }

    /**
     * Clicks the child at the given position inside the TabLayout's first child, so the tab's own
     * click handling runs.
     */
    private static void tapTab(View tabLayout, int position) {
        ((ViewGroup) ((ViewGroup) tabLayout).getChildAt(0)).getChildAt(position).performClick();
    }

    private static void tapPanelStrip(SlidingUpPanelLayout layout) {
        // Touches 10 px below the top of the layout's second child, at x = 20.
        float y = layout.getChildAt(1).getTop() + 10;
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        // The up event is 50 ms after the down at the same point, so the layout sees a tap rather
        // than a drag.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, y, 0));
    }

    @Test
    public void deviceFromWorstDevicesShowsItsPerformance() {
        openFromWorstDevices("Oakland Gateway 01");
        assertEquals("Oakland Gateway 01", text(screen(), R.id.txt_title));
        // The subtitle holds the time window as from → to.
        assertTrue(text(screen(), R.id.txt_sub_title).contains(" \u2192 "));
        View overview = page("Overview");
        waitFor("the up/down counts", () -> overview.findViewById(R.id.layout_legends).isShown());
        assertEquals("17", text(overview, R.id.txtTotalUpValue));
        assertEquals("1", text(overview, R.id.txtTotalDownValue));
        // The pie's centre text is the total: 17 up plus 1 down gives 18.
        assertEquals("18", ((PieChart) overview.findViewById(R.id.pieChart)).getCenterText().toString());
        // The service tiles yield label and value pairs in layout order.
        assertEquals(List.of("CPU Load (%)", "34", "Memory Used (MB)", "598", "Signal Strength (dBm)", "-70"),
                texts(overview.findViewById(R.id.layout_service_overview)));

        ((ViewGroup) overview.findViewById(R.id.layout_service_overview)).getChildAt(3).performClick();
        // Clicking the service overview's child at index 3 must move the pager to Sensor
        // Performance with tab 1 selected, the tab whose 12 memory readings are checked below.
        View performance = page("Sensor Performance");
        waitFor("the memory readings", () -> "12".equals(text(performance, R.id.txt_record_count)));
        assertEquals("Sensor Performance", currentPage());
        assertEquals(1, ((TabLayout) performance.findViewById(R.id.tab_services)).getSelectedTabPosition());
        // Here the chart's first data set and the list both give 12; in the signal readings of the
        // next test they differ by one missing reading.
        assertEquals(12, ((LineChart) performance.findViewById(R.id.line_chart)).getLineData().i().get(0).v());
        assertEquals(12, ((ListView) performance.findViewById(R.id.list_data)).getAdapter().getCount());
        assertEquals("528", text(performance, R.id.txt_minimum));
        // The average over 12 readings is shown with two decimals, between the minimum 528 and the
        // maximum 601.
        assertEquals("568.67", text(performance, R.id.txt_average));
        assertEquals("601", text(performance, R.id.txt_maximum));

        ((ViewGroup) overview.findViewById(R.id.layout_inventory_overview)).getChildAt(3).performClick();
        // The same child index in the inventory overview leads to Sensor Inventory, which lists
        // one carrier record.
        View inventory = page("Sensor Inventory");
        waitFor("the carrier records", () -> "1".equals(text(inventory, R.id.txt_record_count)));
        assertEquals("Sensor Inventory", currentPage());
        assertEquals(1, ((ListView) inventory.findViewById(R.id.list_data)).getAdapter().getCount());

        SlidingUpPanelLayout panel = inventory.findViewById(R.id.sliding_layout);
        tapPanelStrip(panel);
        // Tapping the strip expands the panel. The first back press below only collapses it and
        // keeps the dashboard, and only the second returns to HomeFragment.
        assertEquals(SlidingUpPanelLayout.d.EXPANDED, panel.getPanelState());
        main.onBackPressed();
        waitFor("the panel to collapse", () -> panel.getPanelState() == SlidingUpPanelLayout.d.COLLAPSED);
        assertTrue(main.f().a(R.id.fragment_container) instanceof PerformanceDashboardFragment);
        main.onBackPressed();
        waitFor("the dashboard", () -> main.f().a(R.id.fragment_container) instanceof HomeFragment);
    }

    @Test
    public void minAverageAndMaxLeaveOutMissingReadings() {
        openById("GW-SJC-01", "San Jose Gateway");
        // openById does not wait, so the pages are awaited here.
        waitForPages(3);
        assertEquals("San Jose Gateway", text(screen(), R.id.txt_title));
        View performance = page("Sensor Performance");
        tapTab(performance.findViewById(R.id.tab_services), 2);
        // Tab 2 holds the signal readings; waiting for the maximum of -78 tells them apart from
        // the tab shown before.
        waitFor("the signal readings", () -> "-78".equals(text(performance, R.id.txt_maximum)));
        assertEquals("12", text(performance, R.id.txt_record_count));
        // 12 records but 11 chart points: one reading is missing and is left out of the chart.
        assertEquals(11, ((LineChart) performance.findViewById(R.id.line_chart)).getLineData().i().get(0).v());
        assertEquals("-83", text(performance, R.id.txt_minimum));
        // Minimum, average and maximum also come from the 11 present readings only, so -80.36 is
        // the mean of those 11.
        assertEquals("-80.36", text(performance, R.id.txt_average));

        // A window that starts on the missing reading
        String window = text(screen(), R.id.txt_sub_title);
        ((PerformanceDashboardFragment) main.f().a(R.id.fragment_container)).a(new RoboMenuItem(R.id.action_filter));
        // Answers the picker's request directly with the Calendar extras FROM (287 minutes back)
        // and TO (now), without running the picker's screen.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MINUTE, -287);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("FROM", from).putExtra("TO", Calendar.getInstance()));
        // A changed subtitle shows that the new window was applied; tab 2 is then tapped again
        // before its values are read.
        waitFor("the new window", () -> !window.equals(text(screen(), R.id.txt_sub_title)));
        tapTab(performance.findViewById(R.id.tab_services), 2);
        waitFor("the window's readings", () -> "10".equals(text(performance, R.id.txt_record_count)));
        assertEquals("-83", text(performance, R.id.txt_minimum));
        assertEquals("-78", text(performance, R.id.txt_maximum));
        // 10 records with 9 chart points: the window still contains the missing reading, and -83
        // and -78 remain its extremes.
        assertEquals(9, ((LineChart) performance.findViewById(R.id.line_chart)).getLineData().i().get(0).v());
    }

    @Test
    public void leavingWhileReadingsLoadStaysQuiet() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects anything thrown on a thread that has no handler of its own, so an exception
        // from loading that ends after the page is gone fails the assertion below instead of
        // passing unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            openById("GW-SJC-01", "San Jose Gateway");
            waitForPages(3);
            View performance = page("Sensor Performance");
            // The tap and the back press happen while this thread holds the AppTest class monitor,
            // so any code synchronizing on AppTest.class cannot run until the dashboard is back.
            synchronized (AppTest.class) {
                tapTab(performance.findViewById(R.id.tab_services), 2);
                main.onBackPressed();
                waitFor("the dashboard", () -> main.f().a(R.id.fragment_container) instanceof HomeFragment);
            }
            // Gives late replies half a second to arrive and be handled after the fragment is
            // gone.
            Thread.sleep(500);
        } finally {
            // Restored even on failure, because the default handler is global to the JVM and later
            // tests would otherwise inherit this one.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void aSensorWithoutAChartShowsItsValueAndRecords() {
        openById("SL-OAK-101", "Broadway Light 101");
        waitForPages(3);
        View performance = page("Sensor Performance");
        // For this device, tab 2 is a mode sensor whose value DIMMED shows in the tab strip
        // instead of numbers.
        tapTab(performance.findViewById(R.id.tab_services), 2);
        waitFor("the mode records", () -> "3".equals(text(performance, R.id.txt_record_count)));
        assertTrue(texts(performance.findViewById(R.id.tab_services)).contains("DIMMED"));
        // With no numbers there is no line data and no min, average or max row, but the 3 records
        // still fill the list.
        assertNull(((LineChart) performance.findViewById(R.id.line_chart)).getLineData());
        assertFalse(performance.findViewById(R.id.ll_max_avg_min).isShown());
        assertEquals(3, ((ListView) performance.findViewById(R.id.list_data)).getAdapter().getCount());
    }

    @Test
    public void onlyTheSectionsADeviceHasGetAPage() {
        openById("MTR-LAB-01", "Lab Meter 01");
        // Two cached replies are awaited first, so the single page that follows reflects the
        // device's data rather than an unfinished load.
        waitFor("the overview", () -> PerformanceDashboardFragment.dataCache.size() == 2);
        waitForPages(1);
        View overview = page("Overview");
        // Both the service and inventory tiles end up hidden, since this device has neither
        // section.
        waitFor("the empty sections to hide", () -> !overview.findViewById(R.id.tile_service_overview).isShown()
                && !overview.findViewById(R.id.tile_inventory_overview).isShown());
        assertEquals("Lab Meter 01", text(screen(), R.id.txt_title));
    }

    @Test
    public void unknownDeviceShowsNoDeviceFound() {
        openById("NO-SUCH-1", "Ghost");
        waitFor("the alert", () -> {
            // The fragment's view can still be null before it is created, so it is checked before
            // findViewById.
            View root = main.f().a(R.id.fragment_container).getView();
            return root != null && root.findViewById(R.id.layout_alert).isShown();
        });
        View root = main.f().a(R.id.fragment_container).getView();
        assertEquals("No device found", text(root, R.id.txt_alert_title));
        assertFalse(root.findViewById(R.id.indicator).isShown());
        // With no device, the loading indicator is hidden and the adapter has no pages.
        assertEquals(0, pages().b());
    }

    @Test
    public void shortEntriesGoBeforeLongOnes() throws Exception {
        // The reply holds three entries: one with a null alias, and two whose current_value
        // lengths differ.
        String reply = "{\"valid\":true,\"object\":["
                + "{\"service_servicedatasource_alias\":\"Carrier Details\",\"service_servicedatasource_unit\":null,\"current_value\":\"Verizon&nbsp;APN iot.example&nbsp;Band 13\"},"
                + "{\"service_servicedatasource_alias\":null,\"service_servicedatasource_unit\":null,\"current_value\":\"x\"},"
                + "{\"service_servicedatasource_alias\":\"Firmware Version\",\"service_servicedatasource_unit\":\"\",\"current_value\":\"2.1.4\"}]}";
        Request request = new Request.Builder().url(server.baseUrl() + ApiClient.INVENTORY_STATUS_ALL_URL).build();
        // Calls onResponse directly on a new fragment with a built 200 response, so no network
        // call runs. The request carries the inventory status URL, and the result is read from the
        // Sensor Inventory entry of the shared static dataCache.
        new PerformanceDashboardFragment().onResponse(new OkHttpClient().newCall(request), new Response.Builder()
                .request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), reply)).build());
        List<String> order = new ArrayList<>();
        for (JsonObject item : PerformanceDashboardFragment.dataCache.get("Sensor Inventory").keySet())
            order.add(item.get("service_servicedatasource_alias").getAsString());
        // Only two aliases come back, so the entry with a null alias is not kept. Firmware
        // Version, with the short value 2.1.4, comes before the longer carrier details.
        assertEquals(List.of("Firmware Version", "Carrier Details"), order);
    }

    @Test
    public void aNewWindowReloadsThePage() {
        openFromWorstDevices("First St Light 202");
        View overview = page("Overview");
        View performance = page("Sensor Performance");
        View inventory = page("Sensor Inventory");
        // Records the old state first: a pie total of 8, 5 readings and the current subtitle, to
        // compare with after the window changes.
        waitFor("the up/down counts", () -> "8".equals(((PieChart) overview.findViewById(R.id.pieChart)).getCenterText().toString()));
        tapTab(main.findViewById(R.id.tab_layout), titles().indexOf("Sensor Performance"));
        waitFor("the readings", () -> "5".equals(text(performance, R.id.txt_record_count)));
        String window = text(screen(), R.id.txt_sub_title);

        PerformanceDashboardFragment dashboard = (PerformanceDashboardFragment) main.f().a(R.id.fragment_container);
        dashboard.a(new RoboMenuItem(R.id.action_filter));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(TimePicker.class.getName(), request.getComponent().getClassName());
        // Unlike the test above, this runs the real TimePicker: choosing one hour and submitting
        // produces the result intent handed back to the main activity.
        TimePicker picker = Robolectric.buildActivity(TimePicker.class, request).setup().get();
        picker.findViewById(RangePickerResources.IdRes.radio_1_hour).performClick();
        shadowOf(picker).clickMenuItem(RangePickerResources.IdRes.action_submit);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // The one-hour window holds nothing for this device, so every page reloads to zero. That
        // means a record count of 0, the no-records alert, a hidden min/avg/max row and a pie
        // total of 0.
        waitFor("the empty readings", () -> "0".equals(text(performance, R.id.txt_record_count)));
        assertEquals("No records yet", text(performance, R.id.txt_alert_title));
        assertFalse(performance.findViewById(R.id.ll_max_avg_min).isShown());
        assertNotEquals(window, text(screen(), R.id.txt_sub_title));
        waitFor("the new counts", () -> "0".equals(((PieChart) overview.findViewById(R.id.pieChart)).getCenterText().toString()));
        tapTab(main.findViewById(R.id.tab_layout), titles().indexOf("Sensor Inventory"));
        waitFor("the empty records", () -> "0".equals(text(inventory, R.id.txt_record_count)));
        assertEquals("No records yet", text(inventory, R.id.txt_alert_title));
    }
}
