/*
 * Shows a selectable list of sensor inventory entries inside a sliding panel and, for the chosen
 * entry, a list of its records with a record count. The entries are the keys of the shared "Sensor
 * Inventory" map in PerformanceDashboardFragment.dataCache. Records are read from that map when
 * already cached, or fetched by POST for the shared start and end times and stored back into it.
 * An entry can be selected by a tap, when the page first becomes visible, by a broadcast with
 * action "Sensor Inventory" from the overview page, or after a result with request code 1992. The
 * root view's tag marks loading: while it is null, the next visibility hint loads the selected
 * entry.
 */
package in.alnovo.gstar.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.a.h;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import in.alnovo.common.analytics.AnalyticsTracker;
import in.alnovo.gstar.MainActivity;
import in.alnovo.gstar.R;
import in.alnovo.gstar.adapter.DeviceAlertAdapter;
import in.alnovo.gstar.adapter.TabPagerAdapter;
import in.alnovo.gstar.controller.ApiClient;
import in.alnovo.gstar.custom.KeyValueListView;
import in.alnovo.gstar.util.AppUtils;
import in.alnovo.gstar.util.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@SuppressLint("SimpleDateFormat")
public class PerformanceInventoryFragment extends h implements SlidingUpPanelLayout.c, KeyValueListView.OnItemClickListener {

    /**
     * Built once over the layout_inventory_list container from the cached map's key set, so its
     * item indices match the key indices that loadSensorData uses.
     */
    private KeyValueListView itemSelector;
    private SlidingUpPanelLayout slidingLayout;
    /**
     * Kept across onCreateView calls, so inflation, receiver registration and screen tracking
     * happen once per fragment instance and later calls return the same view.
     */
    private View rootView;
    /**
     * Registered in onCreateView and unregistered in onDestroy; it stays null if onCreateView
     * never ran.
     */
    private InventoryReceiver inventoryReceiver;

    /**
     * Clears the previously selected view, whose index is stored in the parent's tag, then marks
     * the new one and loads records. The view marked and stored is at index * 2 while
     * loadSensorData gets index, e.g. index 3 marks and stores view 6 and loads entry 3.
     */
    private void selectInventoryItem(int index) {
        View itemView = itemSelector.getItemView(index);
        LinearLayout parent = (LinearLayout) itemView.getParent();
        // With no parent, neither the selection nor the load happens.
        if (parent != null) {
            if (parent.getTag() != null) {
                View prevSelectedItemView = itemSelector.getItemView(((Integer) parent.getTag()));
                prevSelectedItemView.setSelected(false);
            }
            View currentSelectedItemView = itemSelector.getItemView(index * 2);
            currentSelectedItemView.setSelected(true);
            parent.setTag(index * 2);
            loadSensorData(index, PerformanceDashboardFragment.startMillis, PerformanceDashboardFragment.endMillis);
        }
    }

    /**
     * i indexes the keys of the cached LinkedHashMap in insertion order. A non-empty cached list
     * is shown at once; otherwise a request with the sensor's service_name and data_source and the
     * range start..end is added to the shared calls list. Progress is shown on entry and hidden on
     * each path.
     */
    private void loadSensorData(int i, String start, String end) {
        final MainActivity activity = ((MainActivity) getActivity());
        activity.showProgress(true);
        final LinkedHashMap<JsonObject, ArrayList<JsonObject>> sensorEntry = PerformanceDashboardFragment.dataCache.get("Sensor Inventory");
        // Copies the keys into a list so they can be indexed; an i beyond the key count throws
        // IndexOutOfBoundsException.
        final JsonObject sensor = new ArrayList<>(sensorEntry.keySet()).get(i);
        final ArrayList<JsonObject> data = sensorEntry.get(sensor);
        if (data != null && sensorEntry.get(sensor).size() > 0) {
            showRecords(sensor, sensorEntry.get(sensor));
            activity.showProgress(false);
        } else {
            StringBuilder payLoad = new StringBuilder();
            String deviceId = PerformanceDashboardFragment.device.get("device_device_device_id").getAsString();
            // Service name and data source are URL-encoded for the form-style body; the device id
            // and both dates are appended unchanged.
            payLoad.append("device_id=").append(deviceId)
                    .append("&service_name=").append(Uri.encode(sensor.get("service_name").getAsString()))
                    .append("&data_source=").append(Uri.encode(sensor.get("data_source").getAsString()))
                    .append("&from_date=").append(start)
                    .append("&end_date=").append(end);
            PerformanceDashboardFragment.calls.add(ApiClient.post(getActivity(), ApiClient.PERFORMANCE_INVENTORY_SINGLE_URL, payLoad.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    activity.showProgress(false);
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        ArrayList<JsonObject> sensorData = JsonUtils.parseArray(response.body().string(),
                                "object");
                        // Only a non-empty result is cached, and only while the fragment is
                        // attached with a view, so an empty result is requested again on the next
                        // selection.
                        if (sensorData.size() > 0 && getActivity() != null && getView() != null) {
                            if (isAdded()) {
                                // Reversed in place, so whenever the result is cached, the list
                                // shown below is in reverse of the server's order.
                                Collections.reverse(sensorData);
                                sensorEntry.put(sensor, sensorData);
                                PerformanceDashboardFragment.dataCache.put("Sensor Inventory", sensorEntry);
                            }
                        }
                        // Also runs for an empty list, which shows the empty-data state; a parse
                        // or UI exception skips it and is only printed.
                        showRecords(sensor, sensorData);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    } finally {
                        // Progress is hidden whether parsing succeeds or throws.
                        activity.showProgress(false);
                    }
                }
            }));
        }
    }

    /**
     * Runs on the UI thread because the network callback calls it from another thread. Each call
     * sets a new adapter. A null or empty list shows "0", an empty adapter and the empty-data
     * image; otherwise the size is shown and the alert hidden.
     */
    private void showRecords(final JsonObject sensor, final ArrayList<JsonObject> sensorData) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("SimpleDateFormat")
            public void run() {
                final ListView listViewData = (ListView) rootView.findViewById(R.id.list_data);
                final TextView txtRecordCount = (TextView) rootView.findViewById(R.id.txt_record_count);
                if (sensorData != null && !sensorData.isEmpty()) {
                    txtRecordCount.setText(String.valueOf(sensorData.size()));
                    DeviceAlertAdapter alertAdapter = new DeviceAlertAdapter(getActivity(), sensor, sensorData);
                    listViewData.setAdapter(alertAdapter);
                    AppUtils.showAlert(PerformanceInventoryFragment.this, false, 0, 0);
                } else {
                    txtRecordCount.setText("0");
                    DeviceAlertAdapter alertAdapter = new DeviceAlertAdapter(getActivity(), sensor, new ArrayList<JsonObject>());
                    listViewData.setAdapter(alertAdapter);
                    AppUtils.showAlertWithImage(PerformanceInventoryFragment.this, true, R.drawable.img_empty_data_list,
                            R.string.dont_have_record, R.string.empty_list_message);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Everything below runs on the first call only; rootView is reused afterwards.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_performance_inventory, container, false);
            slidingLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
            slidingLayout.a(this);
            itemSelector = new KeyValueListView(getActivity(), this,
                    rootView.findViewById(R.id.layout_inventory_list));
            itemSelector.setSelectable(true);
            itemSelector.setItemClickListener(this);
            // Requires the dashboard to have cached the "Sensor Inventory" map beforehand; a null
            // map throws here.
            itemSelector.populate(PerformanceDashboardFragment.dataCache.get("Sensor Inventory").keySet());
            inventoryReceiver = new InventoryReceiver();
            // This action equals the section key that the overview page uses as its broadcast
            // intent action.
            getActivity().registerReceiver(inventoryReceiver, new IntentFilter("Sensor Inventory"));
            AnalyticsTracker.trackScreen(getActivity().getApplication(), getString(R.string.scr_pinv));
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On an OK result with code 1992, the selected entry is reloaded at once if the pager's
        // current page is a PerformanceInventoryFragment; otherwise the load waits until the page
        // is shown.
        if (resultCode == Activity.RESULT_OK && requestCode == 1992) {
            if (getView() != null) {
                TabPagerAdapter adapter = ((TabPagerAdapter) PerformanceDashboardFragment.viewPager.getAdapter());
                h active = adapter.a(PerformanceDashboardFragment.viewPager.getCurrentItem());
                if (active instanceof PerformanceInventoryFragment) {
                    // A negative selected index falls back to 0, e.g. -1 gives 0.
                    int selectedIndex = itemSelector.getSelectedIndex() > 0 ? itemSelector.getSelectedIndex() : 0;
                    View itemView = itemSelector.getItemView(selectedIndex);
                    onItemClick(itemView, selectedIndex);
                } else {
                    // reload when this page becomes visible again
                    getView().setTag(null);
                }
            }
        }
    }

    /**
     * Slide offset changes need no handling here.
     */
    @Override
    public void a(View panel, float slideOffset) {

    }

    @Override
    public void onItemClick(View view, int i) {
        loadSensorData(i, PerformanceDashboardFragment.startMillis, PerformanceDashboardFragment.endMillis);
        AnalyticsTracker.trackEvent(getActivity().getApplication(),
                getString(R.string.scr_pinv), "Watching Performance Inventory");
    }

    /**
     * An expanded panel disables pager swiping and tints the inventory icon with the secondary
     * color and the table icon white; any other state restores swiping and swaps the tints.
     */
    @Override
    public void a(View panel, SlidingUpPanelLayout.d previousState, SlidingUpPanelLayout.d newState) {
        if (newState.equals(SlidingUpPanelLayout.d.EXPANDED)) {
            PerformanceDashboardFragment.viewPager.setPagingEnabled(false);
            ((ImageView) rootView.findViewById(R.id.img_inventory))
                    .setColorFilter(
                            ContextCompat.getColor(getActivity(), R.color.color_secondary_light), PorterDuff.Mode.SRC_ATOP);
            ((ImageView) rootView.findViewById(R.id.img_table))
                    .setColorFilter(
                            Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        } else {
            PerformanceDashboardFragment.viewPager.setPagingEnabled(true);
            ((ImageView) rootView.findViewById(R.id.img_inventory))
                    .setColorFilter(
                            Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            ((ImageView) rootView.findViewById(R.id.img_table))
                    .setColorFilter(
                            ContextCompat.getColor(getActivity(), R.color.color_secondary_light), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getActivity() must still be non-null at this point for the unregister call.
        if (inventoryReceiver != null) {
            getActivity().unregisterReceiver(inventoryReceiver);
        }
    }


    class InventoryReceiver extends BroadcastReceiver {

        /**
         * Switches the pager to the inventory page and selects the item at the
         * broadcast "position".
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            TabPagerAdapter adapter = ((TabPagerAdapter) PerformanceDashboardFragment.viewPager.getAdapter());
            // Searches the pager's pages for the one whose adapter.c(i) equals "Sensor Inventory";
            // nothing happens if none matches or this fragment has no view yet.
            for (int i = 0; i < adapter.b(); i++) {
                if (adapter.c(i).equals("Sensor Inventory") && PerformanceInventoryFragment.this.getView() != null) {
                    // The tag is set before switching pages, so a visibility hint during the
                    // switch finds it non-null and does not load the default entry over the
                    // broadcast position.
                    PerformanceInventoryFragment.this.getView().setTag("loaded");
                    PerformanceDashboardFragment.viewPager.setCurrentItem(i);
                    // A missing "position" extra selects entry 0.
                    PerformanceInventoryFragment.this.selectInventoryItem(intent.getIntExtra("position", 0));
                    break;
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView() is null before onCreateView; the tag is null at first and after
        // onActivityResult clears it.
        if (getView() != null) {
            // load the selected item only the first time the page is shown
            if (getView().getTag() == null) {
                getView().setTag("loaded");
                int selectedIndex = itemSelector.getSelectedIndex() > 0 ? itemSelector.getSelectedIndex() : 0;
                selectInventoryItem(selectedIndex);
            }
        }
    }
}
