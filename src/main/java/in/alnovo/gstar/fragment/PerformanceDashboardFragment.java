/*
 * Shows one device's performance as tabs: an Overview page, plus Sensor Performance and Sensor
 * Inventory pages that are added once their data arrives. The device comes as JSON in the
 * arguments or, when that is absent, is fetched by device_id from the metadata URL. Once the
 * device is known, two requests fetch service and inventory status, and each response is split per
 * item into short and long entries and cached in dataCache under a section label. The time range
 * lives in startMillis and endMillis and is changed by a TimePicker result, which empties the
 * cached lists and forwards the result to every page. All of this state is static, so it outlives
 * any one instance until the c() override clears the cache, the device and the pending calls.
 */
package in.alnovo.gstar.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import in.alnovo.common.analytics.AnalyticsTracker;
import in.alnovo.gstar.MainActivity;
import in.alnovo.gstar.R;
import in.alnovo.gstar.adapter.TabPagerAdapter;
import in.alnovo.gstar.util.AppUtils;
import in.alnovo.gstar.util.JsonUtils;
import in.alnovo.gstar.util.PrefStore;
import in.alnovo.gstar.controller.ApiClient;
import in.alnovo.gstar.custom.CustomViewPager;
import in.alnovo.rangepicker.TimePicker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Performance Dashboard And details of a device.
 *
 * Used 3rd party lib SlidingupPanel. Which is used to
 * Slideup the details panel.
 */
public class PerformanceDashboardFragment extends android.support.v4.a.h implements Runnable, Callback {
    /** Collecting all the background requirements
     * to cancel when view is destroyed.
     */
    public static ArrayList<Call> calls = new ArrayList<>();
    /** Cache to store the device performance data temporary until application is killed
     * or device details page is destroyed.
     */
    public final static HashMap<String, LinkedHashMap<JsonObject, ArrayList<JsonObject>>> dataCache = new HashMap<>();
    /**
     * Set in the a(Bundle) override from the arguments, or from the first metadata result, and
     * reset to null by the c() override. Whether it is null decides the request path taken when
     * the view is built and whether the filter item shows.
     */
    public static JsonObject device;
    /** The below strings contain the String representation of milliseconds of the period for
     * which data is to be shown.
     */
    public static String startMillis = "", endMillis = "";
    /**
     * Kept from menu creation so the filter item can be revealed later, when the device arrives
     * after the menu was built.
     */
    private Menu menu;
    private BroadcastReceiver backReceiver;
    /**
     * Inflated only once, so later view creations return the same view without repeating the
     * requests or registering the receiver again.
     */
    private View rootView;
    /**
     * Static so the receiver and the response callbacks reach the pager; it is reassigned each
     * time the root view is inflated.
     */
    public static CustomViewPager viewPager;
    TabLayout tabLayout;

    /**
     * startMillis and endMillis must already hold numeric millisecond strings, as the a(Bundle)
     * override and the picker result leave them. Each is formatted with the toolbar_format
     * pattern, upper-cased and joined with an arrow. The same range is used twice: once through
     * g().b and once as the subtitle in setupToolbarWithSubtitle, whose title falls back to
     * "Device Details" when the alias is missing.
     */
    @SuppressLint("SimpleDateFormat")
    private void showDeviceDetails(JsonObject device) {
        // Set the view labels.
        SimpleDateFormat format = new SimpleDateFormat(c(R.string.toolbar_format));
        ((android.support.v7.app.c) m()).g().b(
                format.format(new Date(Long.parseLong(startMillis))).toUpperCase() + " \u2192 " +
                        format.format(new Date(Long.parseLong(endMillis))).toUpperCase());
        AppUtils.setupToolbarWithSubtitle(this,
                JsonUtils.getStringOrDefault(device.get("device_device_alias"), "Device Details"),
                format.format(new Date(Long.parseLong(startMillis))).toUpperCase() + " \u2192 " +
                        format.format(new Date(Long.parseLong(endMillis))).toUpperCase());
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.a(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_view_pager_with_tabs, container, false);
            tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
            viewPager = (CustomViewPager) rootView.findViewById(R.id.viewPager);
            // An empty adapter is set first so the tabs are wired before any device data exists;
            // the device path below replaces it.
            viewPager.setAdapter(new TabPagerAdapter(p()));
            tabLayout.setupWithViewPager(viewPager);
            if (device != null) {
                showDeviceDetails(device);
                TabPagerAdapter adapter = new TabPagerAdapter(p());
                adapter.addFragment(new PerformanceOverviewFragment(), "Overview");
                // The offscreen limit equals the page count, here 1, so no page is dropped while
                // the others are shown.
                viewPager.setOffscreenPageLimit(adapter.b());
                viewPager.setAdapter(adapter);
                // Both status requests use device_device_device_id, or an empty id when it is
                // missing, and are kept in calls so they can be cancelled later.
                calls.add(ApiClient.post(m(), ApiClient.SERVICE_STATUS_ALL_URL, "device_id=" + JsonUtils.getStringOrDefault(device.get("device_device_device_id"), ""), this));
                calls.add(ApiClient.post(m(), ApiClient.INVENTORY_STATUS_ALL_URL, "device_id=" + JsonUtils.getStringOrDefault(device.get("device_device_device_id"), ""), this));
                // The menu may not exist yet; in that case menu creation checks device itself.
                if (menu != null)
                    menu.findItem(R.id.action_filter).setVisible(true);
            } else {
                // Without a device, the indicator stays visible until the metadata response is
                // handled, and the alias from the arguments, if any, titles the toolbar meanwhile.
                rootView.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
                calls.add(ApiClient.post(m(), ApiClient.DEVICE_METADATA_URL, "device_id=" + j().getString("device_id"), this));
                if (j().getString("device_alias") != null)
                    AppUtils.setupToolbar(this, j().getString("device_alias"));
            }
            // Registered together with the first inflation and unregistered in the c() override.
            backReceiver = new PanelBackReceiver();
            m().registerReceiver(backReceiver, new IntentFilter("in.alnovo.xfusion.back.pressed"));
            ((MainActivity) m()).addIgnoredView(rootView.findViewById(R.id.root));
        }
        return rootView;
    }

    /**
     * Receiver to intercept back button press and close the slider.
     */
    class PanelBackReceiver extends BroadcastReceiver {
        /**
         * Every back broadcast runs this. The first press on a chart page with the panel open
         * collapses the panel; otherwise m().f().b() is called. Any exception, such as a page
         * without a view, is caught and printed, so a broadcast never propagates an error.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                final SlidingUpPanelLayout slidingLayout = (SlidingUpPanelLayout) adapter.a(viewPager.getCurrentItem()).u().findViewById(R.id.sliding_layout);
                // check to collapse only when the current fragment is one which has charts.
                if ((adapter.a(viewPager.getCurrentItem()) instanceof PerformanceServiceFragment ||
                        adapter.a(viewPager.getCurrentItem()) instanceof PerformanceInventoryFragment) &&
                        slidingLayout.getPanelState() != SlidingUpPanelLayout.d.COLLAPSED) {
                    // Collapsing consumes this press, so the page stays open.
                    slidingLayout.setPanelState(SlidingUpPanelLayout.d.COLLAPSED);
                } else {
                    PerformanceDashboardFragment.this.m().f().b();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method is the result of activity which had been launched.
     * This result is interpreted and data is filtered accordingly.
     * @param requestCode The activity request code.
     * @param resultCode  The activity result Code.
     * @param data        The bundle with all the information between this and the activity.
     */
    @Override
    public void a(final int requestCode, final int resultCode, final Intent data) {
        super.a(requestCode, resultCode, data);
        // Only results for request code 1992, the code used when the picker is launched from
        // a(MenuItem), are handled.
        if (resultCode == Activity.RESULT_OK && requestCode == 1992) {
            // Posted to the root view so the work runs on the view's message queue after this
            // callback returns.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    Calendar startCal = (Calendar) data.getSerializableExtra("FROM");
                    // The start time is truncated to whole seconds before it is stored.
                    startCal.set(Calendar.MILLISECOND, 0);
                    Calendar endCal = (Calendar) data.getSerializableExtra("TO");
                    startMillis = String.valueOf(startCal.getTimeInMillis());
                    endMillis = String.valueOf(endCal.getTimeInMillis());
                    showDeviceDetails(device);

                    // Clear all the previous data which had been fetched and cached.
                    synchronized (dataCache) {
                        Iterator<Map.Entry<String, LinkedHashMap<JsonObject, ArrayList<JsonObject>>>> sectionIterator = dataCache.entrySet().iterator();
                        while (sectionIterator.hasNext()) {
                            LinkedHashMap<JsonObject, ArrayList<JsonObject>> subData = sectionIterator.next().getValue();
                            for (ArrayList<JsonObject> dataList : subData.values())
                                dataList.clear();
                        }
                    }

                    // Refresh data in each of the fragments.
                    TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                    // Each page gets the same result so it can refresh with the new startMillis
                    // and endMillis.
                    for (int i = 0; i < adapter.b(); i++)
                        adapter.a(i).onActivityResult(requestCode, resultCode, data);
                }
            });
            AnalyticsTracker.trackEvent(m().getApplication(), c(R.string.scr_perf), "Applying Data Setting on Performance Dashboard");
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        d(true);
        PrefStore preferenceStore = new PrefStore(m());
        if (j() != null) {
            // If either end of the range is missing, both ends come from the stored preferences,
            // so the range is never half taken from the arguments.
            if (j().get("from") == null || j().get("to") == null) {
                startMillis = String.valueOf(preferenceStore.getFromTime());
                endMillis = String.valueOf(preferenceStore.getToTime());
            } else {
                startMillis = String.valueOf(j().getLong("from"));
                endMillis = String.valueOf(j().getLong("to"));
            }
            String temp = j().getString("device");
            if (temp != null) {
                // The device arrives as a JSON string under "device", as DeviceLiveListFragment
                // sends it.
                device = new JsonParser().parse(temp).getAsJsonObject();
                // Devices that carry only temp_device_count_data_device_id get it copied to
                // device_device_device_id, the one key every later request reads.
                if (!device.has("device_device_device_id") && device.has("temp_device_count_data_device_id"))
                    device.addProperty("device_device_device_id", device.get("temp_device_count_data_device_id").getAsString());
            }
        }
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
        // Clearing first leaves only menu_main's items, whatever the menu held before.
        menu.clear();
        inflater.inflate(R.menu.menu_main, menu);
        this.menu = menu;
        // The filter is offered only once a device is known; the response handler turns it on
        // later otherwise.
        menu.findItem(R.id.action_filter).setVisible(device != null);
        menu.findItem(R.id.action_search).setVisible(false);
    }

    @Override
    public boolean a(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            AnalyticsTracker.trackScreen(m().getApplication(), c(R.string.scr_time));
            // Starts the picker with a six-hour preset, and its result comes back with code 1992.
            a(new Intent(m(), TimePicker.class).putExtra("FILTER", TimePicker.Filter.SIX_HOURS).putExtra("TITLE", c(R.string.data_filter)), 1992);
        }
        return super.a(item);
    }

    @Override
    public void c() {
        super.c();
        // Clearing the static cache and device makes the next dashboard start from scratch instead
        // of showing this device's data.
        dataCache.clear();
        device = null;
        // The receiver is unregistered only when an activity is present and a receiver was
        // registered.
        if (m() != null && backReceiver != null)
            m().unregisterReceiver(backReceiver);
        // Cancel all the running calls.
        for (Call call : calls)
            if (call != null)
                call.cancel();
        // Cancelled calls are dropped so the list does not keep growing across dashboards.
        calls.clear();
    }

    /**
     * Call failed or canceled.
     * @param call
     * @param e
     */
    @Override
    public void onFailure(Call call, IOException e) {
        // Only a failed metadata request, not cancelled and with an activity present, resets the
        // screen and alerts. Failed status requests leave their sections absent.
        if (call != null && !call.isCanceled() && m() != null && call.request().url().uri().toString().contains(ApiClient.DEVICE_METADATA_URL)) {
            m().runOnUiThread(this);
            AppUtils.showAlert(PerformanceDashboardFragment.this, true, R.string.unable_to_connect, R.string.request_failure);
        }
    }

    /**
     * The server has responded successfully and now all the data is being parsed.
     * @param call        The call.
     * @param response    The response by the server.
     */
    @Override
    public void onResponse(Call call, final Response response) {
        // The request URL decides which of the three responses this is, here and again in the
        // finally block.
        final String url = call.request().url().uri().toString();
        try {
            String stringBody = response.body().string();
            if (url.contains(ApiClient.DEVICE_METADATA_URL)) {
                ArrayList<JsonObject> metadata = JsonUtils.parseArray(stringBody, "object");
                // An empty metadata result runs run(), which cancels calls and clears the pages;
                // the finally block then shows the no-device alert because device is still null.
                if (metadata.size() > 0) {
                    device = metadata.get(0);
                } else {
                    m().runOnUiThread(this);
                }
            } else {
                String label;
                // Any URL other than the service one is treated as inventory.
                if (url.contains(ApiClient.SERVICE_STATUS_ALL_URL))
                    label = "Sensor Performance";
                else
                    label = "Sensor Inventory";

                LinkedHashMap<JsonObject, ArrayList<JsonObject>> overview = new LinkedHashMap<>();
                LinkedHashMap<JsonObject, ArrayList<JsonObject>> details = new LinkedHashMap<>();
                ArrayList<JsonObject> itemData = JsonUtils.parseArray(stringBody, "object" );
                // Validate the data contained in the json.
                for (JsonObject item : itemData) {
                    // Items without an alias are skipped and never cached.
                    if (item.has("service_servicedatasource_alias") && !item.get("service_servicedatasource_alias").isJsonNull()) {
                        // A null or blank unit adds nothing; otherwise the unit is wrapped as "
                        // (unit)".
                        String name = item.get("service_servicedatasource_alias").getAsString(),
                                unit = item.get("service_servicedatasource_unit").isJsonNull() || item.get("service_servicedatasource_unit").getAsString().trim().equals("")
                                        ? "" : " (" + item.get("service_servicedatasource_unit").getAsString() + ")";
                        // A name already ending in ")" keeps its own unit, so "Load (%)" stays as
                        // it is while "Load" with unit "%" becomes "Load (%)".
                        name = name.endsWith(")") ? name : name + unit;
                        // Each &nbsp; in the value becomes a line break.
                        String value = item.get("current_value").getAsString().replace("&nbsp;", "\n");
                        // Overview is for short value and Details are for large value.
                        if ((name + value).length() <= 34)
                            overview.put(item, new ArrayList<JsonObject>());
                        else
                            details.put(item, new ArrayList<JsonObject>());
                    }
                }
                // The overview entries are inserted first, so the section's insertion order lists
                // short entries before long ones. Any earlier map for this label is replaced.
                synchronized (dataCache) {
                    dataCache.put(label, new LinkedHashMap<JsonObject, ArrayList<JsonObject>>());
                    dataCache.get(label).putAll(overview);
                    dataCache.get(label).putAll(details);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!call.isCanceled() && m() != null) {
                if (url.contains(ApiClient.DEVICE_METADATA_URL)) {
                    m().runOnUiThread(this);
                    AppUtils.showAlert(PerformanceDashboardFragment.this, true, R.string.no_device_found, R.string.no_data_available);
                } else {
                    synchronized (dataCache) {
                        dataCache.put(url.contains(ApiClient.SERVICE_STATUS_ALL_URL) ? "Sensor Performance" : "Sensor Inventory", new LinkedHashMap<JsonObject, ArrayList<JsonObject>>());
                    }
                }
            }
        } finally {
            // The page update runs only when m(), rootView and s() allow it, whether the body
            // above succeeded or threw.
            if (m() != null && rootView != null && s()) {
                m().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                        // The Overview page always reloads its section, but a Sensor Performance
                        // tab is added only when its cached section has entries.
                        if (url.contains(ApiClient.SERVICE_STATUS_ALL_URL)) {
                            ((PerformanceOverviewFragment) adapter.a(0)).loadOverviewSection("Sensor Performance");
                            if (dataCache.get("Sensor Performance") != null && dataCache.get("Sensor Performance").size() > 0) {
                                adapter.addFragment(new PerformanceServiceFragment(), "Sensor Performance");
                                adapter.c();
                            }
                        } else if (url.contains(ApiClient.INVENTORY_STATUS_ALL_URL)) {
                            ((PerformanceOverviewFragment) adapter.a(0)).loadOverviewSection("Sensor Inventory");
                            if (dataCache.get("Sensor Inventory") != null && dataCache.get("Sensor Inventory").size() > 0) {
                                adapter.addFragment(new PerformanceInventoryFragment(), "Sensor Inventory");
                                adapter.c();
                            }
                        } else if (device != null) {
                            showDeviceDetails(device);
                            rootView.findViewById(R.id.indicator).setVisibility(View.GONE);
                            adapter.addFragment(new PerformanceOverviewFragment(), "Overview");
                            viewPager.setAdapter(adapter);
                            calls.add(ApiClient.post(m(), ApiClient.SERVICE_STATUS_ALL_URL, "device_id=" + JsonUtils.getStringOrDefault(device.get("device_device_device_id"), ""), PerformanceDashboardFragment.this));
                            calls.add(ApiClient.post(m(), ApiClient.INVENTORY_STATUS_ALL_URL, "device_id=" + JsonUtils.getStringOrDefault(device.get("device_device_device_id"), ""), PerformanceDashboardFragment.this));
                            if (menu != null)
                                menu.findItem(R.id.action_filter).setVisible(true);
                        } else {
                            // Reached when the metadata gave no device.
                            AppUtils.showAlert(PerformanceDashboardFragment.this, true, R.string.no_device_found, R.string.no_data_available);
                        }
                        // The limit is raised as tabs are added, so every page stays alive.
                        viewPager.setOffscreenPageLimit(adapter.b());
                        // The loop reaches each tab's title view by position inside the
                        // TabLayout's first child. A failure on one tab is caught so the rest are
                        // still styled.
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            try {
                                LinearLayout vg = (LinearLayout) tabLayout.getChildAt(0);
                                LinearLayout tabChild = (LinearLayout) vg.getChildAt(i);
                                TextView tabTitle = (TextView) tabChild.getChildAt(1);
                                tabTitle.setTypeface(Typeface.createFromAsset(m().getAssets(),
                                        "Montserrat-Medium.ttf"));
                                // setLetterSpacing exists only from API level 21, so older devices
                                // skip it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    tabTitle.setLetterSpacing(0.05F);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Failed to connect with the server.
     */
    @Override
    public void run() {
        // Cancel all the running calls.
        for (Call call : calls)
            if (call != null)
                call.cancel();
        // Runs on the UI thread through runOnUiThread. It hides the indicator and empties the
        // pager after a failed or empty metadata load.
        rootView.findViewById(R.id.indicator).setVisibility(View.GONE);
        ((TabPagerAdapter) viewPager.getAdapter()).clearPages();
    }

    @Override
    public void v() {
        super.v();
        // Records a screen view for the dashboard each time this runs.
        AnalyticsTracker.trackScreen(m().getApplication(), c(R.string.scr_perf));
    }

}
