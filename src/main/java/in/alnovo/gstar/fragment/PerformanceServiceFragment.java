/*
 * Shows sensor readings over time for the services of one device. Each service is a key of the
 * "Sensor Performance" entry in PerformanceDashboardFragment.dataCache, and each service gets its
 * own tab. Choosing a tab, a visibility change or a broadcast leads to loadPerformance. That
 * method uses the cached readings, or posts a request for them and caches the result. renderChart
 * then fills the line chart, the reversed table and the min, average and max row on the main
 * thread. The chart data is held in static fields shared by all instances, and the dashboard's
 * static viewPager is switched on and off while the chart is touched or the panel is open.
 */
package in.alnovo.gstar.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import in.alnovo.common.analytics.AnalyticsTracker;
import in.alnovo.gstar.MainActivity;
import in.alnovo.gstar.R;
import in.alnovo.gstar.adapter.DeviceAlertAdapter;
import in.alnovo.gstar.adapter.TabPagerAdapter;
import in.alnovo.gstar.util.AppUtils;
import in.alnovo.gstar.util.JsonUtils;
import in.alnovo.gstar.controller.ApiClient;
import in.alnovo.gstar.custom.ChartMarkerView;
import in.alnovo.gstar.custom.CustomScrollView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Acts as the chart's touch listener, the sliding panel's listener and the tab layout's listener,
 * so the callbacks below all arrive on this one instance.
 */
@SuppressLint("SimpleDateFormat")
public class PerformanceServiceFragment extends android.support.v4.a.h implements View.OnTouchListener, SlidingUpPanelLayout.c, TabLayout.b {

    /**
     * These three fields are static, so every instance of this fragment draws from and clears the
     * same line data, data set and point list.
     */
    private static com.github.mikephil.charting.data.LineData lineData = new com.github.mikephil.charting.data.LineData();
    private static com.github.mikephil.charting.data.LineDataSet dataSet;
    private static ArrayList<com.github.mikephil.charting.data.Entry> entries = new ArrayList<>();
    private TabLayout tabLayout;
    private SensorPerformanceReceiver receiver;
    private LineChart chart;
    private CustomScrollView scrollView;
    private View rootView;

    static {
        // The data set is built over the shared entries list, so clearing entries elsewhere also
        // empties the list this data set was created with.
        dataSet = new com.github.mikephil.charting.data.LineDataSet(entries, "");
        int color = Color.parseColor("#0397d8");
        dataSet.a(com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT);
        dataSet.c(color);
        dataSet.h(color);
        dataSet.i(Color.WHITE);
        dataSet.b(true);
        dataSet.e(3f);
        dataSet.c(4.0f);
        dataSet.d(1.5f);
        dataSet.a(color);
        dataSet.a(false);
        dataSet.a(com.github.mikephil.charting.data.LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.c(true);
        dataSet.a("");

        lineData.a(dataSet);
        lineData.b(Color.GRAY);
        lineData.a(9f);
    }

    /**
     * Turns an x value into a time label. The label comes from the chart's first data set, whose
     * entries renderChart creates with the index of the reading as x and the sys_timestamp JSON
     * text as extra data.
     */
    private static class XAxisTimeFormatter implements com.github.mikephil.charting.formatter.IAxisValueFormatter {

        private LineChart chart;

        XAxisTimeFormatter(LineChart chart) {
            this.chart = chart;
        }

        @Override
        public String a(float value, com.github.mikephil.charting.components.AxisBase axis) {
            // The data set is looked up again on every call, so labels always follow whatever data
            // the chart currently holds.
            com.github.mikephil.charting.interfaces.datasets.ILineDataSet set = chart.getLineData().i().get(0);
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm:ss");
            String data_value = "";
            try {
                // The text must parse as a whole number of epoch milliseconds, for example
                // "1500000000000", which is then formatted as H:mm:ss in the default time zone.
                // Quoted or non-numeric text throws and goes to the catch.
                data_value = sdf.format(new Date(Long.parseLong(set.f((int) value).h().toString())));
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the label falls back to raw text taken from the set, without time
                // formatting.
                data_value = set.f(set.v() - 1).h().toString();
            }
            return data_value;
        }
    }

    /**
     * Looks the view up in rootView, so it needs the layout built in the view-creation method, and
     * the id must be a TextView there. The view is returned so callers can change it further.
     */
    private TextView setTextById(int id, String value) {
        TextView textView = (TextView) rootView.findViewById(id);
        textView.setText(value);
        return textView;
    }

    /**
     * @param position selected service position
     */
    private void loadPerformance(int position, final String startDate, final String endDate) {
        ((MainActivity) m()).showProgress(true);
        // The map's key order decides tab positions, because the tabs are built by walking the
        // same keySet. A tab position therefore picks the matching service.
        final LinkedHashMap<JsonObject, ArrayList<JsonObject>> map = PerformanceDashboardFragment.dataCache.get("Sensor Performance");
        // A position outside the key range throws. The tab callbacks check it against the map size
        // first, and the visibility path falls back to 0.
        final JsonObject service = new ArrayList<>(map.keySet()).get(position);
        final ArrayList<JsonObject> list = new ArrayList<>();

        // The last-updated text changes only when the service carries a non-null sys_timestamp, so
        // a missing one leaves the previous text in place.
        if (service.has("sys_timestamp") && !service.get("sys_timestamp").isJsonNull()) {
            setTextById(R.id.txt_last_updated, MainActivity.dateFormat.format(new Date(service.get("sys_timestamp").getAsLong())));
        }

        // Both a missing list and an empty one count as a cache miss. Because only non-empty
        // results are stored, a service that returned nothing is requested again on every load.
        if (map.get(service) == null || map.get(service).size() <= 0) {
            // The device id comes from the dashboard's shared device object. Service name and data
            // source are URL-encoded, and the two date strings are appended as given.
            String callParam = "device_id=" + PerformanceDashboardFragment.device.get("device_device_device_id").getAsString() +
                    "&service_name=" + Uri.encode(service.get("service_name").getAsString()) +
                    "&data_source=" + Uri.encode(service.get("data_source").getAsString()) +
                    "&from_date=" + startDate +
                    "&end_date=" + endDate;
            //noinspection ConstantConditions
            PerformanceDashboardFragment.calls.add(ApiClient.post(m(), ApiClient.PERFORMANCE_SERVICE_SINGLE_URL, callParam, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure calls showEmptyState with false: the chart and counts are
                    // cleared but the existing table rows stay.
                    showEmptyState(false);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // OkHttp runs this callback off the main thread, which is why the render
                        // and empty-state methods post their view work through runOnUiThread.
                        String body = response.body().string();

                        list.addAll(JsonUtils.parseArray(body, "object"));
                        if (list.size() > 0) {
                            // map is the same instance held in dataCache, so this put already
                            // updates the cache. The next line stores it again under the same key.
                            map.put(service, list);
                            PerformanceDashboardFragment.dataCache.put("Sensor Performance", map);
                            PerformanceServiceFragment.this.renderChart(service, list);
                        } else {
                            // An empty result is treated as true emptiness: the table adapter is
                            // cleared and the empty-data picture is shown.
                            PerformanceServiceFragment.this.showEmptyState(true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse or rendering error is handled like a network failure.
                        PerformanceServiceFragment.this.showEmptyState(false);
                    }
                }
            }));
        } else {
            // On a cache hit the cached readings are copied into the local list and rendered at
            // once, with no request.
            list.addAll(map.get(service));
            PerformanceServiceFragment.this.renderChart(service, list);
        }
    }

    /**
     * Needs both m() to be non-null and s() to be true. Otherwise only a notice is shown and
     * nothing is drawn.
     */
    private void renderChart(final JsonObject service, final ArrayList<JsonObject> list) {
        if (m() == null || !s()) {
            showNotice("Unhandled Block I In " + getClass().getSimpleName());
            return;
        }

        m().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If u() is null by the time the runnable runs, it returns before the try block,
                // so the finally block below does not run either.
                if (u() == null)
                    return;

                // Declared outside the try block so the finally block can print them. They stay 0
                // when no chart is drawn.
                double min = 0, max = 0, avg = 0;
                try {
                    chart = (LineChart) u().findViewById(R.id.line_chart);
                    chart.setBackgroundColor(Color.WHITE);
                    chart.u();
                    // The static entries and data set still hold the previously shown service's
                    // points, so they are reset before any new points are added.
                    entries.clear();
                    dataSet.B();
                    lineData.k();


                    // No chart is drawn when there are no readings or charts_id is 0. A missing
                    // charts_id makes get return null, and that throws into the catch below.
                    if (list == null || list.isEmpty() || service.get("charts_id").getAsInt() == 0) {
                        chart.u();
                        entries.clear();
                        dataSet.B();
                        lineData.k();
                        if (list != null && !list.isEmpty()) {
                            // Passing false updates the current value without hiding the variation
                            // text.
                            updateCurrentValue(list, false);
                        }
                        return;
                    }

                    // Skips leading readings whose current_value text is "null", stopping at the
                    // last index. For ["null","null","4.2","7"], first becomes 2 and min and max
                    // start at 4.2. If all readings are "null", parseDouble("null") throws into
                    // the catch.
                    int first = 0;
                    while (first < list.size() - 1 && list.get(first).get("current_value").getAsString().equals("null"))
                        first++;
                    min = max = Double.parseDouble(list.get(first).get("current_value").getAsString());
                    SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                    // The x value is the reading's index in the list, so skipped "null" readings
                    // leave gaps. For [3, "null", 5] the points are at x=0 and x=2, with min 3,
                    // max 5 and average 4.
                    for (int i = 0; i < list.size(); i++) {
                        if (!list.get(i).get("current_value").getAsString().equals("null")) {
                            Log.d("current_value", list.get(i).get("current_value").getAsString());
                            double value = Double.parseDouble(list.get(i).get("current_value").getAsString());
                            avg += value;
                            if (value < min) {
                                min = value;
                            }
                            if (value > max) {
                                max = value;
                            }
                            entries.add(new com.github.mikephil.charting.data.Entry(i, (float) value, list.get(i).get("sys_timestamp").toString()));
                        }
                    }
                    // Divides by the number of plotted points, not by the list size, so "null"
                    // readings do not pull the average down.
                    avg = avg / entries.size();
                    dataSet.b(entries);
                    lineData.a(dataSet);
                    chart.setData(lineData);
                    // More than 10 readings limits the visible window to 7 points, for example 25
                    // readings show 7 at a time. Otherwise all are visible, for example 8 readings
                    // show 8.
                    chart.setVisibleXRangeMaximum(list.size() > 10 ? 7 : list.size());
                    chart.getData().b();
                    chart.h();
                    chart.getLegend().e(false);
                    com.github.mikephil.charting.components.YAxis axisLeft = chart.getAxisLeft();

                    com.github.mikephil.charting.components.XAxis xAxis = chart.getXAxis();
                    xAxis.e(8);
                    xAxis.a(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
                    xAxis.c(Color.GRAY);
                    xAxis.a(Color.LTGRAY);
                    xAxis.a(true);
                    xAxis.b(true);
                    // The formatter reads its labels from this chart's current data, which was
                    // just set above.
                    xAxis.a(new XAxisTimeFormatter(chart));


                    axisLeft.c(Color.GRAY);
                    axisLeft.a(false);
                    if (min == 0) {
                        axisLeft.b(0f);
                    } else {
                        axisLeft.b((float) min);
                    }
                    axisLeft.d(true);


                    chart.setMarkerView(new ChartMarkerView(PerformanceServiceFragment.this.m(), false));
                    chart.setDrawMarkerViews(true);
                    chart.invalidate();
                    chart.a(1500, Easing.EasingOption.EaseInCubic);

                    // Passing true also hides the variation text on the selected tab.
                    updateCurrentValue(list, true);
                } catch (Exception e) {
                    // On any error the shared data is emptied so stale points from another service
                    // are not left on screen.
                    e.printStackTrace();
                    entries.clear();
                    dataSet.B();
                    lineData.k();
                    if (chart != null)
                        chart.u();
                } finally {
                    // A finally block runs after the early return for chart-less services and
                    // after errors too, so the table, counts and progress state are updated in
                    // those cases as well.
                    if (u() != null) {
                        ListView listViewDevices = (ListView) u().findViewById(R.id.list_data);
                        if (list != null) {
                            AppUtils.showAlert(PerformanceServiceFragment.this, false, 0, 0);
                            // A reversed copy is passed to the adapter, so the table lists the
                            // readings in the opposite order to the chart and the cached list
                            // keeps its order.
                            ArrayList<JsonObject> subList = new ArrayList<>(list);
                            Collections.reverse(subList);
                            DeviceAlertAdapter deviceAlertAdapterService = new DeviceAlertAdapter(PerformanceServiceFragment.this.m(), service, subList);
                            listViewDevices.setAdapter(deviceAlertAdapterService);
                        } else {
                            DeviceAlertAdapter deviceAlertAdapterService = new DeviceAlertAdapter(PerformanceServiceFragment.this.m(), service, new ArrayList<JsonObject>());
                            listViewDevices.setAdapter(deviceAlertAdapterService);
                            AppUtils.showAlertWithImage(PerformanceServiceFragment.this, true, R.drawable.img_empty_data_list, R.string.dont_have_record, R.string.empty_list_message);
                        }


                        // Uses the same charts_id condition that allows the chart to be drawn.
                        // Values are formatted with "0.##", so 4.0 shows as "4" and 3.456 as
                        // "3.46".
                        if (service.has("charts_id") && service.get("charts_id") != JsonNull.INSTANCE && service.get("charts_id").getAsInt() != 0) {
                            PerformanceServiceFragment.this.rootView.findViewById(R.id.ll_max_avg_min).setVisibility(View.VISIBLE);
                            setTextById(R.id.txt_minimum, new DecimalFormat("0.##").format(min));
                            setTextById(R.id.txt_average, new DecimalFormat("0.##").format(avg));
                            setTextById(R.id.txt_maximum, new DecimalFormat("0.##").format(max));
                        } else {
                            PerformanceServiceFragment.this.rootView.findViewById(R.id.ll_max_avg_min).setVisibility(View.GONE);
                        }
                        // Counts every reading, including those whose value is "null" and were not
                        // plotted.
                        setTextById(R.id.txt_record_count, String.valueOf(list != null ? list.size() : 0));
                    }
                    ((MainActivity) PerformanceServiceFragment.this.m()).showProgress(false);
                }
            }
        });
    }

    /**
     * Writes the newest reading into the selected tab's view. That view is searched for
     * txt_current_value and txt_variation, the ids of the view_tab_layout_services layout used for
     * each tab.
     */
    @SuppressLint("SetTextI18n")
    private void updateCurrentValue(ArrayList<JsonObject> list, boolean visibility) {
        TabLayout.e tab = tabLayout.a(tabLayout.getSelectedTabPosition());
        if (list != null && list.size() > 0 && tab != null) {
            View v = tab.a();
            TextView txt_current_value = (TextView) v.findViewById(R.id.txt_current_value);
            TextView txt_variation = (TextView) v.findViewById(R.id.txt_variation);

            // The last list item is taken as the current value. This read sits outside the try
            // block, so a value that cannot be read as a double throws to renderChart's catch.
            Double currentValue = list.get(list.size() - 1).get("current_value").getAsDouble();

            // If formatting fails, the raw Double text is shown instead.
            try {
                if (visibility) {
                    txt_current_value.setText(new DecimalFormat("0.##").format(currentValue));
                    txt_variation.setVisibility(View.INVISIBLE);
                } else {
                    txt_current_value.setText(new DecimalFormat("0.##").format(currentValue));
                }
            } catch (Exception e) {
                txt_current_value.setText(currentValue.toString());
            }
        }
    }

    /* Shows a notice on the main thread, while there is an activity to show it in */
    private void showNotice(final String text) {
        // The activity is captured once so the posted runnable shows the toast in the same
        // activity that was checked for null.
        final android.app.Activity activity = m();
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                }
            });
    }

    /**
     * With isEmpty true the table is also emptied and the empty-data picture is shown. With false,
     * only the chart, the stats row and the count are reset.
     */
    private void showEmptyState(final boolean isEmpty) {
        if (m() == null || !s()) {
            showNotice("Unhandled Block II In " + getClass().getSimpleName());
            return;
        }

        m().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (u() == null)
                    return;

                rootView.findViewById(R.id.ll_max_avg_min).setVisibility(View.GONE);
                setTextById(R.id.txt_record_count, "0");

                // Uses the chart field set during view creation, or the one later replaced in
                // renderChart.
                if (chart.getLineData() != null)
                    chart.getLineData().k();
                entries.clear();
                chart.u();

                // The adapter is null until renderChart has filled the table once; in that case
                // the table is left alone.
                DeviceAlertAdapter deviceAlertAdapterService = (DeviceAlertAdapter) ((ListView) u().findViewById(R.id.list_data)).getAdapter();
                if (isEmpty && deviceAlertAdapterService != null) {
                    deviceAlertAdapterService.clear();
                    AppUtils.showAlertWithImage(PerformanceServiceFragment.this, true, R.drawable.img_empty_data_list, R.string.dont_have_record, R.string.empty_list_message);
                }

                ((MainActivity) PerformanceServiceFragment.this.m()).showProgress(false);
            }
        });
    }

    /**
     * The view tree is built only while rootView is null. Later calls return the same tree, so
     * tabs, listeners and the receiver are not added twice.
     */
    @Override
    @SuppressLint({"SetTextI18n", "InflateParams"})
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.a(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_performance_service, container, false);
            tabLayout = (TabLayout) rootView.findViewById(R.id.tab_services);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            scrollView = (CustomScrollView) rootView.findViewById(R.id.scroll_view);

            // Zoom and scaling are turned off and touches are routed to onTouch, which stops the
            // pager and scroll view from taking drags that start on the chart.
            chart = (LineChart) rootView.findViewById(R.id.line_chart);
            chart.setDoubleTapToZoomEnabled(false);
            chart.setPinchZoom(false);
            chart.setOnTouchListener(this);
            chart.setScaleEnabled(false);
            com.github.mikephil.charting.components.Description description = new com.github.mikephil.charting.components.Description();
            description.a("");
            chart.setDescription(description);
            chart.getAxisRight().e(false);
            chart.setDoubleTapToZoomEnabled(false);

            final SlidingUpPanelLayout slidePanel = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
            slidePanel.a(this);

            // A data_source of "ON" shows "UP" and "OFF" shows "DOWN". Anything else, including
            // the "unknown" default for a missing value, shows "UNKNOWN".
            if (PerformanceDashboardFragment.device != null && PerformanceDashboardFragment.device.has("data_source")) {
                String status = JsonUtils.getStringOrDefault(PerformanceDashboardFragment.device.get("data_source"), "unknown");
                setTextById(R.id.txt_current_status, status.equals("ON") ? "UP" : (status.equals("OFF") ? "DOWN" : "UNKNOWN"));
            }

            // One tab per cached service, in map order, which matches the positions that
            // loadPerformance uses.
            for (JsonObject service : PerformanceDashboardFragment.dataCache.get("Sensor Performance").keySet()) {
                @SuppressLint("InflateParams")
                View view = m().getLayoutInflater().inflate(R.layout.view_tab_layout_services, null);
                TextView txt_service_title = ((TextView) view.findViewById(R.id.txt_service_title));
                txt_service_title.setText(service.get("service_servicedatasource_alias").getAsString());
                TextView txt_current_value = ((TextView) view.findViewById(R.id.txt_current_value));
                String serviceValue = service.get("current_value").getAsString();
                // The value may hold several parts separated by a double or a single &nbsp;. Only
                // the first part is shown, followed by an ellipsis when there are more. For
                // example "12.5&nbsp;&nbsp;13" shows as "12.5…".
                final String[] serviceValueArr = serviceValue.split(serviceValue.contains("&nbsp;&nbsp;") ? "&nbsp;&nbsp;" : "&nbsp;");
                txt_current_value.setText(serviceValueArr[0].trim() + (serviceValueArr.length > 1 ? "\u2026" : ""));

                TabLayout.e tab = tabLayout.a();
                // The minimum width in pixels is 30 per character, or 50 per character for texts
                // shorter than 4. "12.5" gives 120 and "7" gives 50.
                int width = 30;
                if (txt_current_value.getText().length() < 4) {
                    width = 50;
                }
                view.setMinimumWidth(width * txt_current_value.getText().length());
                tab.a(view);
                tabLayout.a(tab);
            }

            // The listener is added only after all tabs exist.
            tabLayout.a(this);

            receiver = new SensorPerformanceReceiver();
            // Listens for the "Sensor Performance" action. It is unregistered in c() below.
            m().registerReceiver(receiver, new IntentFilter("Sensor Performance"));

            AnalyticsTracker.trackScreen(m().getApplication(), c(R.string.scr_pser));
        }

        return rootView;
    }

    /**
     * Handles only an OK result for request code 1992 while u() exists. If the pager's current
     * page is this fragment type, e() is called on the selected tab. Otherwise the tag is cleared
     * for the next visibility change.
     */
    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        super.a(requestCode, resultCode, data);

        if (resultCode == android.app.Activity.RESULT_OK && requestCode == 1992 && u() != null) {
            if (((TabPagerAdapter) PerformanceDashboardFragment.viewPager.getAdapter()).a(PerformanceDashboardFragment.viewPager.getCurrentItem()) instanceof PerformanceServiceFragment) {
                TabLayout.e tab = tabLayout.a(tabLayout.getSelectedTabPosition());
                if (tab != null) {
                    tab.e();
                }
            } else {
                //Mark Service Stale to Reload
                u().setTag(null);
            }
        }
    }

    /**
     * Loads the readings for this tab when its position is within the cached service count, and
     * records an analytics event.
     */
    @Override
    public void a(TabLayout.e tab) {
        if (tab.c() < PerformanceDashboardFragment.dataCache.get("Sensor Performance").size()) {
            loadPerformance(tab.c(), PerformanceDashboardFragment.startMillis, PerformanceDashboardFragment.endMillis);
            AnalyticsTracker.trackEvent(m().getApplication(), c(R.string.scr_pser), "Watching Performance Service");
        }
    }

    /**
     * Slide progress is not used. Only the state changes below act on the panel.
     */
    @Override
    public void a(View panel, float slideOffset) {
    }

    /**
     * While the panel is EXPANDED, pager paging is turned off and the icon tints are swapped.
     * Every other state turns paging back on and restores the tints.
     */
    @Override
    public void a(View panel, SlidingUpPanelLayout.d previousState, SlidingUpPanelLayout.d newState) {
        if (newState.equals(SlidingUpPanelLayout.d.EXPANDED)) {

            PerformanceDashboardFragment.viewPager.setPagingEnabled(false);
            ((ImageView) rootView.findViewById(R.id.img_chart)).setColorFilter(android.support.v4.content.ContextCompat.c(m(), R.color.color_secondary_light), PorterDuff.Mode.SRC_ATOP);
            ((ImageView) rootView.findViewById(R.id.img_table)).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        } else {
            PerformanceDashboardFragment.viewPager.setPagingEnabled(true);
            ((ImageView) rootView.findViewById(R.id.img_chart)).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            ((ImageView) rootView.findViewById(R.id.img_table)).setColorFilter(android.support.v4.content.ContextCompat.c(m(), R.color.color_secondary_light), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void b(TabLayout.e tab) {

    }

    /**
     * Unregisters only when a receiver was created during view creation.
     */
    @Override
    public void c() {
        super.c();
        if (receiver != null)
            m().unregisterReceiver(receiver);
    }

    /**
     * Loads the tab at this position again with the same range check as above, but records no
     * analytics event.
     */
    @Override
    public void c(TabLayout.e tab) {
        if (tab.c() < PerformanceDashboardFragment.dataCache.get("Sensor Performance").size()) {
            loadPerformance(tab.c(), PerformanceDashboardFragment.startMillis, PerformanceDashboardFragment.endMillis);
        }
    }

    /**
     * The call does not depend on the isVisibleToUser value. The "loaded" tag makes the load run
     * only once, until the result handler or the receiver changes the tag. A selected position of
     * -1 falls back to the first service.
     */
    @Override
    public void e(boolean isVisibleToUser) {
        super.e(isVisibleToUser);

        if (u() != null && u().getTag() == null) {
            u().setTag("loaded");
            loadPerformance(tabLayout.getSelectedTabPosition() == -1 ? 0 : tabLayout.getSelectedTabPosition(), PerformanceDashboardFragment.startMillis, PerformanceDashboardFragment.endMillis);
        }
    }


    /**
     * Returns false so the chart still gets every touch. Only the down, up and cancel actions
     * change the pager and scroll view, and other actions such as moves leave them as they are.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Disallow ScrollView to intercept touch events.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PerformanceDashboardFragment.viewPager.setPagingEnabled(false);
                scrollView.setScrollingEnabled(false);
                break;

            // Allow ScrollView to intercept touch events.
            case MotionEvent.ACTION_UP:
                PerformanceDashboardFragment.viewPager.setPagingEnabled(true);
                scrollView.setScrollingEnabled(true);
                break;

            case MotionEvent.ACTION_CANCEL:
                PerformanceDashboardFragment.viewPager.setPagingEnabled(true);
                scrollView.setScrollingEnabled(true);
                break;

            case MotionEvent.ACTION_OUTSIDE:
                break;
        }

        return false;
    }

    /**
     * Looks for the pager index where adapter.c(index) equals "Sensor Performance", checked over
     * indexes below adapter.b(). When the view exists and the "position" extra (default 0) is a
     * valid tab, it marks the view loaded, calls e() on that tab, switches the pager to the index
     * and stops. Without those conditions the loop keeps checking later indexes.
     */
    class SensorPerformanceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            TabPagerAdapter adapter = (TabPagerAdapter) PerformanceDashboardFragment.viewPager.getAdapter();
            for (int index = 0; index < adapter.b(); index++) {
                if (adapter.c(index).equals("Sensor Performance")) {
                    int position = intent.getIntExtra("position", 0);
                    if (u() != null && tabLayout != null && tabLayout.getTabCount() > position) {
                        u().setTag("loaded");
                        TabLayout.e tab = tabLayout.a(position);
                        if (tab != null) {
                            tab.e();
                        }
                        PerformanceDashboardFragment.viewPager.setCurrentItem(index);
                        break;
                    }
                }
            }
        }
    }
}
