/*
 * Shows a dashboard of six tiles for one date range: device status rings, an hourly failure line
 * chart per device type, a worst-device list, command counts per device type, a mobile-versus-web
 * users pie and a failures-per-type pie. onRefresh, or a filter result in onActivityResult, turns
 * the range into epoch milliseconds and calls loadAllData, which cancels the calls still in
 * pendingCalls and starts one request per tile. Each request first shows its tile with a loading
 * indicator. Its callback parses the response's "object" member into a field and calls a show
 * method that updates views through runOnUiThread; any failure hides the tile instead. The parsed
 * fields are kept, so v() can redraw tiles whose loading indicator is still visible, and
 * onLayoutChange shows a connection alert once the four main tiles are all hidden.
 */
package in.alnovo.gstar.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.a.h;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.hanks.htextview.HTextView;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.b.a_2;

import in.alnovo.common.analytics.AnalyticsTracker;
import in.alnovo.gstar.MainActivity;
import in.alnovo.gstar.R;
import in.alnovo.gstar.SearchActivity;
import in.alnovo.gstar.controller.ApiClient;
import in.alnovo.gstar.custom.ChartMarkerView;
import in.alnovo.gstar.custom.CustomScrollView;
import in.alnovo.gstar.custom.KeyValueListView;
import in.alnovo.gstar.util.AppUtils;
import in.alnovo.gstar.util.JsonUtils;
import in.alnovo.gstar.util.PrefStore;
import in.alnovo.gstar.util.UiUtils;
import in.alnovo.rangepicker.TimePicker;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends h implements SwipeRefreshLayout.OnRefreshListener,
        View.OnLayoutChangeListener, View.OnTouchListener, CustomScrollView.OnScrollStoppedListener {

    /**
     * Static, so one Handler serves every instance; it only carries the four-second text toggle,
     * and showCircleChart clears every pending runnable on it before starting a new toggle.
     */
    private static Handler handler = new Handler();
    /**
     * Key of the boolean that v() stores once the first-run showcase has been started, so it is
     * shown only once.
     */
    private final String prefKey = "TAP";
    /**
     * Inflated once in onCreateView and then reused; while it is non-null, a new onCreateView
     * returns this same view and starts no new load.
     */
    private View rootView;
    private Toolbar toolbar;
    /**
     * Rows from the inventory status request; each needs total_failure_count and
     * device_devicetype_alias, and may carry device_devicetype_color.
     */
    private ArrayList<JsonObject> heartbeatList;
    /**
     * Sum of total_failure_count over heartbeatList, kept so v() can redraw the heartbeat pie with
     * the same total.
     */
    private int totalFailures;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Preset handed to TimePicker when the filter is opened and replaced by the preset it returns;
     * it starts at SIX_HOURS.
     */
    private TimePicker.Filter selectedFilter = TimePicker.Filter.SIX_HOURS;
    /**
     * Holds the "from" and "to" epoch-millisecond values: onActivityResult writes them, onRefresh
     * removes them, and both read them back through getFromTime and getToTime.
     */
    private PrefStore dateRangeStore;
    /**
     * Hourly rows for the line chart; each needs device_devicetype_alias, total_failure_count and
     * hours, an epoch-millisecond time.
     */
    private ArrayList<JsonObject> lineChartList;
    /**
     * Worst-device rows left after rows without device_device_alias are dropped; the list position
     * is the index that the item click uses.
     */
    private ArrayList<JsonObject> worstDevicesList;
    /**
     * Read from R.array.chart_colors and indexed by data set position in showLineChart and
     * createLegendLabel, so it needs at least as many colors as there are distinct device types.
     */
    private int[] chartColors;
    /**
     * Parsed device status rows; only the first element is drawn.
     */
    private ArrayList<JsonObject> circleChartData;
    /**
     * Calls started by the latest loadAllData. loadAllData, onActivityResult and c() cancel them;
     * null entries are skipped at every cancel.
     */
    private ArrayList<Call> pendingCalls = new ArrayList<>();
    /**
     * Command count rows per device type, drawn as one inflated row each by showProgressChart.
     */
    private ArrayList<JsonObject> progressList;
    private CustomScrollView scrollView;
    /**
     * The "object" member of the logged-in users response; it needs mobile_users and web_users as
     * numeric strings.
     */
    private JsonObject activeUsersData;

    /**
     * Builds one legend entry: the label in upper case at text size 10 with 20 px side margins,
     * led by a hollow circle tinted with chartColors[index]. The index must be within chartColors.
     */
    private TextView createLegendLabel(Context context, String label, int index) {
        TextView legendLabel = new TextView(context);

        legendLabel.setText(label.toUpperCase());
        legendLabel.setTextSize(10);
        legendLabel.setTextColor(Color.parseColor("#000000"));
        legendLabel.setGravity(Gravity.CENTER_VERTICAL);
        @SuppressWarnings("ResourceType")
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 20, 0);
        legendLabel.setLayoutParams(params);

        // SRC_ATOP keeps the circle's own alpha, so only its drawn ring takes the data set's
        // color.
        Drawable shape = ContextCompat.a(context, R.drawable.shape_hollow_circle_8dp);
        shape.setColorFilter(chartColors[index], PorterDuff.Mode.SRC_ATOP);
        legendLabel.setCompoundDrawablesWithIntrinsicBounds(shape, null, null, null);
        // A 6 dp gap is converted to pixels for this screen's density before it is applied.
        legendLabel.setCompoundDrawablePadding((int) UiUtils.dpToPixels(6F, context));

        return legendLabel;
    }

    /**
     * Returns "-" for a JSON null and the value's string otherwise; the key must exist, because
     * JsonObject.get returns null for an absent key and isJsonNull is then called on null.
     */
    private String getStringOrDash(JsonObject data, String key) {
        return data.get(key).isJsonNull() ? "-" : data.get(key).getAsString();
    }

    /**
     * Hides a tile on the UI thread, then runs onLayoutChange at once so the all-tiles-hidden
     * alert check sees the new state; the zero bounds are dummies that onLayoutChange ignores.
     */
    private void hideTile(final int tileID) {
        if (m() != null && s())
            m().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (u() != null) {
                        u().findViewById(tileID).setVisibility(View.GONE);
                        onLayoutChange(u().findViewById(tileID), 0, 0, 0, 0, 0, 0, 0, 0);
                    }
                }
            });
    }

    /**
     * The view must be a TextView with a left compound drawable, since getCompoundDrawables
     * returns left, top, right, bottom and only index 0 is tinted.
     */
    private void tintCompoundDrawable(View legend, int color) {
        TextView v = (TextView) legend;
        v.getCompoundDrawables()[0].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    // Alternates the counter between the two values every four seconds
    private void animateTextToggle(final HTextView textView1, final HTextView textView2, final String total_devices, final String total_device_types) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (textView1 != null && m() != null) {
                    // Switches to whichever value is not shown now; if both strings are equal the
                    // shown text never changes.
                    textView1.a(textView1.getText().toString().equals(total_devices) ? total_device_types : total_devices);
                    // The label is chosen from textView1's text read again after the call above:
                    // vehicles when that text equals total_devices, types otherwise.
                    textView2.a(textView1.getText().toString().equals(total_devices) ? c(R.string.vehicles) : c(R.string.types));
                    // Schedules the next swap four seconds later with the same arguments.
                    animateTextToggle(textView1, textView2, total_devices, total_device_types);
                }
            }
        }, 4000);
    }

    /**
     * Draws one ring: a light grey background track filled to 100 of a 0 to 100 range, then a
     * colored series that starts at 0 and is moved to the given percentage by an event. The inset
     * offsets the ring so that several rings can nest in one DecoView.
     */
    private void setupDecoSeries(DecoView deco_view, final View percentageView, int color, float inset, double percentage) {
        final TextView view = (TextView) percentageView;
        deco_view.addSeries(new SeriesItem.Builder(Color.parseColor("#f1f1f1"))
                .setRange(0f, 100f, 100f).a(true).a(10f)
                .setInset(new PointF(inset, inset)).a());

        // The colored series starts empty at 0 and uses an OvershootInterpolator, so its movement
        // runs slightly past the target before settling.
        SeriesItem seriesItem = new SeriesItem.Builder(color)
                .setRange(0f, 100f, 0f).a(15f).setInset(new PointF(inset, inset))
                .setInterpolator(new OvershootInterpolator())
                .a();

        seriesItem.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            // Prints at most two decimals and no trailing zeros, e.g. 33.3333 becomes "33.33" and
            // 50.0 becomes "50".
            DecimalFormat decimalFormat = new DecimalFormat("0.##");

            @Override
            public void onSeriesItemDisplayProgress(float v) {
            }

            @Override
            public void onSeriesItemAnimationProgress(float v, float v1) {
                // Writes the ring's animated value to the percentage text on every frame, so
                // during the animation it replaces the rounded text that showCircleChart set
                // first.
                view.setText(decimalFormat.format(v1).concat("%"));
            }
        });

        // The event is bound to the series index returned by addSeries and uses the already
        // rounded percentage as its end value.
        deco_view.addEvent(new a_2.Builder((float) percentage)
                .a(deco_view.addSeries(seriesItem))
                .b(2000L)
                .a(500L)
                .a());
    }

    /**
     * Cancelling first keeps stale responses from overwriting the new range; a cancelled call
     * fails with the message "Canceled", which every onFailure here skips, so its tile stays
     * visible.
     */
    private void loadAllData(String fromDate, String toDate) {

        //Canceling all pending calls
        for (Call call : pendingCalls) {
            if (call != null)
                call.cancel();
        }

        //Clearing the pending calls Queue
        pendingCalls.clear();

        //Hiding the Alert
        AppUtils.showAlert(this, false, 0, 0);

        //Executing all Calls again
        pendingCalls.add(requestCircleChart());
        pendingCalls.add(requestLineChartData(fromDate, toDate));
        pendingCalls.add(requestProgressChart(fromDate, toDate));
        pendingCalls.add(requestTabularData(fromDate, toDate));
        pendingCalls.add(requestActiveUsers());
        pendingCalls.add(requestHeartbeat(fromDate, toDate));
    }

    /**
     * Takes 80% of the screen height left after the status bar and action bar, e.g. (1920 − 72 −
     * 168) × 0.8 = 1344 px, and passes it with −1 to UiUtils.setLayoutSize for lay_device_statics.
     */
    private void resizeDeviceStatics() {
        UiUtils.setLayoutSize((LinearLayout) rootView.findViewById(R.id.lay_device_statics), (int) ((UiUtils.getScreenHeight(m()) - UiUtils.getStatusBarHeight(m()) - UiUtils.getActionBarHeight(m())) * 0.8), -1);
    }

    /**
     * The request is sent even when the view checks fail; only the loading state set below depends
     * on them.
     */
    private Call requestCircleChart() {

        // Shows the tile with its spinner and hides the old rings until the new data arrives.
        if (m() != null && u() != null && s()) {
            showTile(R.id.tileCircleChart);
            u().findViewById(R.id.indicator_circle_chart).setVisibility(View.VISIBLE);
            u().findViewById(R.id.layout_circle_chart).setVisibility(View.GONE);
        }

        Call call = ApiClient.post(m(), ApiClient.DASHBOARD_DEVICE_STATUS_COUNT_URL, "", new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // "Canceled" comes from a call cancelled by loadAllData, onActivityResult or c(),
                // so the tile is only hidden on real failures.
                if (!e.getMessage().trim().equals("Canceled")) {
                    hideTile(R.id.tileCircleChart);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body must be a JSON object whose "object" member is an array; a missing
                    // body, bad JSON or a non-array member lands in the catch and hides the tile.
                    circleChartData = new ArrayList<>((ArrayList<JsonObject>) new Gson().fromJson(
                            new JsonParser().parse(response.body().string())
                                    .getAsJsonObject().get("object"),
                            new TypeToken<ArrayList<JsonObject>>() {
                            }.getType()));
                    showCircleChart();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideTile(R.id.tileCircleChart);
                }
            }
        });
        return call;
    }

    /**
     * An empty list hides the tile. Otherwise the first row fills the rings, the toggling device
     * counter, three legend percentages and three device counts in parentheses.
     */
    private void showCircleChart() {

        if (circleChartData.size() > 0 && m() != null && s()) {
            m().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The view may be gone by the time this runnable runs, so nothing is drawn
                    // then.
                    if (u() == null)
                        return;

                    final JsonObject data = circleChartData.get(0).getAsJsonObject();

                    final int tertiaryColor = ContextCompat.c(m(), R.color.color_tertiary);
                    final int errorTextColor = ContextCompat.c(m(), R.color.text_color_red);
                    final int primaryColor = ContextCompat.c(m(), R.color.color_primary);

                    // The container is resized before it becomes visible, so the rings get their
                    // final size.
                    resizeDeviceStatics();

                    u().findViewById(R.id.layout_circle_chart).setVisibility(View.VISIBLE);
                    u().findViewById(R.id.indicator_circle_chart).setVisibility(View.GONE);

                    final DecoView deco_view = (DecoView) u().findViewById(R.id.deco_view);
                    // Posting defers adding the rings until the visibility changes above have been
                    // processed by the view.
                    deco_view.post(new Runnable() {
                        @Override
                        public void run() {

                            // Checked again because the post runs later, when the view may no
                            // longer exist.
                            if (u() == null)
                                return;
                            // Insets 0, 40 and 80 nest the up, down and unknown rings from the
                            // outside in.
                            setupDecoSeries(deco_view, u().findViewById(R.id.txt_up_percentage),
                                    tertiaryColor, 0, getDoubleOrZero(data, "total_up_device_percentage"));
                            setupDecoSeries(deco_view, u().findViewById(R.id.txt_down_percentage),
                                    errorTextColor, 40, getDoubleOrZero(data, "total_down_device_percentage"));
                            setupDecoSeries(deco_view, u().findViewById(R.id.txt_unknown_percentage),
                                    primaryColor, 80, getDoubleOrZero(data, "total_unknown_device_percentage"));

                        }
                    });

                    // Clears every runnable on the shared handler, so a second call, for example
                    // from v(), does not start a second toggle loop.
                    handler.removeCallbacksAndMessages(null);
                    HTextView txt_value = ((HTextView) u().findViewById(R.id.txt_value));
                    HTextView txt_label = ((HTextView) u().findViewById(R.id.txt_label));
                    animateTextToggle(txt_value,
                            txt_label, getStringOrDash(data, "total_devices"), getStringOrDash(data, "total_device_types"));

                    tintCompoundDrawable(u().findViewById(R.id.txt_up), tertiaryColor);
                    tintCompoundDrawable(u().findViewById(R.id.txt_down), errorTextColor);
                    tintCompoundDrawable(u().findViewById(R.id.txt_unknown), primaryColor);

                    // Shows the rounded value at once, e.g. 66.6666 becomes "66.67%", but
                    // String.valueOf prints 50 as "50.0%", unlike the animated "50%".
                    setViewText(u().findViewById(R.id.txt_up_percentage), String.valueOf(getDoubleOrZero(
                            data, "total_up_device_percentage")) + "%");
                    setViewText(u().findViewById(R.id.txt_down_percentage),
                            String.valueOf(getDoubleOrZero(data, "total_down_device_percentage")) + "%");
                    setViewText(u().findViewById(R.id.txt_unknown_percentage),
                            String.valueOf(getDoubleOrZero(data, "total_unknown_device_percentage")) + "%");
                    setViewText(u().findViewById(R.id.txt_up_devices),
                            "(" + getStringOrDash(data, "total_up_devices") + ")");
                    setViewText(u().findViewById(R.id.txt_down_devices),
                            "(" + getStringOrDash(data, "total_down_devices") + ")");
                    setViewText(u().findViewById(R.id.txt_unknown_devices),
                            "(" + getStringOrDash(data, "total_unknown_devices") + ")");

                }
            });
        } else
            hideTile(R.id.tileCircleChart);

    }

    /**
     * An empty list hides the tile; otherwise one row is inflated per entry with the device type
     * alias prefixed by "#" and three counts.
     */
    private void showProgressChart() {
        if (progressList.size() > 0 && m() != null && s())
            m().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (u() != null) {

                        u().findViewById(R.id.indicator_progress_chart).setVisibility(View.GONE);
                        LinearLayout layout_progress_chart = (LinearLayout) u().findViewById(R.id.layout_progress_chart);
                        // The old rows are removed first because v() can call this method again
                        // for the same data.
                        layout_progress_chart.removeAllViews();
                        layout_progress_chart.setVisibility(View.VISIBLE);
                        for (JsonObject jsonObject : progressList) {
                            View itemView = LayoutInflater.from(m()).inflate(R.layout.view_command_list_item, null);
                            TextView city = (TextView) itemView.findViewById(R.id.txt_city);
                            TextView commant_count = (TextView) itemView.findViewById(R.id.commant_count);
                            TextView percentage = (TextView) itemView.findViewById(R.id.percentage_command);
                            TextView success = (TextView) itemView.findViewById(R.id.success_value);
                            TextView error = (TextView) itemView.findViewById(R.id.error_value);

                            // Every row needs all four keys; getAsString on a missing key throws
                            // on the UI thread.
                            city.setText("#" + jsonObject.get("device_devicetype_alias").getAsString());
                            commant_count.setText("" + jsonObject.get("total_command_count").getAsString());
                            success.setText("" + jsonObject.get("total_active_command_count").getAsString());
                            error.setText("" + jsonObject.get("total_response_command_count").getAsString());

                            layout_progress_chart.addView(itemView);
                        }

                    }
                }
            });
        else
            hideTile(R.id.tileProgressChart);
    }

    /**
     * Shows the table header and fills layout_worst_devices through KeyValueListView; an empty
     * list hides the tile.
     */
    private void showWorstDevices() {
        if (m() != null && s() && worstDevicesList.size() > 0)
            m().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (u() != null) {

                        u().findViewById(R.id.layout_table_header).setVisibility(View.VISIBLE);
                        u().findViewById(R.id.indicator_tabular_data).setVisibility(View.GONE);

                        KeyValueListView kvLV = new KeyValueListView(m(), HomeFragment.this,
                                u().findViewById(R.id.layout_worst_devices));

                        kvLV.setItemClickListener(new KeyValueListView.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Bundle bundle = new Bundle();
                                // The clicked row goes to PerformanceDashboardFragment as JSON
                                // text, including the two keys added in requestTabularData.
                                bundle.putString("device", worstDevicesList.get(position).toString());
                                h f = new PerformanceDashboardFragment();
                                f.g(bundle);
                                AppUtils.replaceFragment((android.support.v7.app.c) m(), f);
                                // Logs the move to the performance dashboard for analytics.
                                AnalyticsTracker.trackEvent(m().getApplication(),
                                        c(R.string.scr_dash), "Moving to Performance Dashboard"
                                );
                            }
                        });
                        kvLV.populate(worstDevicesList);

                    }
                }
            });
        else
            hideTile(R.id.tile_tabular_data);
    }

    /**
     * Builds one line per distinct trimmed alias, in first-seen order. Within a line the x value
     * is the running point number, not the time; the HH:mm time is stored as the entry's data for
     * XAxisLabelFormatter. For rows A 10:00, B 10:00, A 11:00, line A gets points 0 ("10:00") and
     * 1 ("11:00") and line B gets point 0 ("10:00").
     */
    private void showLineChart() {

        // Formats in the device's default time zone.
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            if (lineChartList.size() > 0) {

                // LinkedHashSet drops repeated aliases but keeps first-seen order, so set i, its
                // color chartColors[i] and its legend label line up.
                Set<String> asset_name_list = new LinkedHashSet<>(); // all asset name
                for (JsonObject jsonObject : lineChartList)
                    asset_name_list.add(jsonObject.get("device_devicetype_alias").getAsString().trim());

                final LineDataSet[] dataSets = new LineDataSet[asset_name_list.size()];

                for (int i = 0; i < asset_name_list.size(); i++) {

                    ArrayList<Entry> paramsList = new ArrayList<>();
                    for (int j = 0; j < lineChartList.size(); j++) {
                        // The set is copied to a list on every check only to read the i-th alias
                        // in insertion order.
                        if (lineChartList.get(j).get("device_devicetype_alias").getAsString().trim().equalsIgnoreCase(new ArrayList<>(asset_name_list).get(i))) {
                            float y_value = lineChartList.get(j).get("total_failure_count").getAsFloat();
                            // hours is read as epoch milliseconds and shown as hour and minute,
                            // e.g. 13:00.
                            String date_value = sdf.format(new Date(lineChartList.get(j).get("hours").getAsLong()));
                            // Using the current list size as x numbers this line's points 0, 1, 2
                            // in row order, whatever their times are.
                            paramsList.add(new Entry(paramsList.size(), y_value, date_value));
                        }
                    }

                    // Each line takes its color from its set position.
                    final int color = chartColors[i];

                    //Setting the line
                    LineDataSet set1 = new LineDataSet(paramsList, new ArrayList<>(asset_name_list).get(i));

                    //Setting the Y Axis
                    set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                    set1.c(color);
                    set1.h(color);
                    set1.i(Color.WHITE);
                    set1.b(true);

                    set1.e(3f);
                    set1.c(4f);
                    set1.d(1.5f);

                    set1.a(color);
                    set1.a(false);

                    // Draws smoothed curves between the points instead of straight segments.
                    set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                    dataSets[i] = set1;
                }

                // The data sets are built on the callback's thread; only the view work is posted
                // to the UI thread, and that only while m() is non-null and s() holds.
                if (m() != null && s())
                    m().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (u() != null) {
                                    //Setting description
                                    Description description = new Description();
                                    // An empty description text leaves the chart without a
                                    // description label.
                                    description.setText("");

                                    LineData lineData = new LineData(dataSets);
                                    final LineChart lineChart = (LineChart) u().findViewById(R.id.line_chart);
                                    lineChart.setData(lineData);

                                    lineChart.setDescription(description);

                                    lineChart.getLegend().e(false);

                                    lineChart.getAxisRight().e(false);

                                    lineChart.setVisibility(View.VISIBLE);

                                    //Allowed maximum zooming in one view is 10
                                    lineChart.setVisibleXRangeMaximum(10);

                                    //Disallowing Double tap to zoom
                                    lineChart.setDoubleTapToZoomEnabled(false);
                                    // Together with the line above, this turns off every zoom
                                    // gesture; the visible range cap of 10 points then keeps
                                    // longer lines scrollable.
                                    lineChart.setScaleEnabled(false);
                                    lineChart.setPinchZoom(false);

                                    lineChart.getData().b();
                                    lineChart.h();

                                    XAxis chartXAxis = lineChart.getXAxis();

                                    chartXAxis.e(11f);

                                    //Setting position of texts
                                    chartXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

                                    chartXAxis.c(Color.GRAY);
                                    chartXAxis.a(Color.LTGRAY);
                                    chartXAxis.a(true);
                                    chartXAxis.b(true);
                                    // Axis labels come from the entries' stored times rather than
                                    // the numeric x positions.
                                    chartXAxis.setValueFormatter(new XAxisLabelFormatter(lineChart));

                                    YAxis leftAxis = lineChart.getAxisLeft();
                                    leftAxis.c(Color.GRAY);
                                    leftAxis.a(false);
                                    leftAxis.c(true);
                                    leftAxis.d(true);

                                    // Attaches a ChartMarkerView and enables marker drawing for
                                    // touched points.
                                    ChartMarkerView markerView = new ChartMarkerView(m(), true);
                                    lineChart.setMarkerView(markerView);
                                    lineChart.setDrawMarkerViews(true);

                                    //Draw
                                    lineChart.invalidate();
                                    lineChart.a(1500, Easing.EasingOption.EaseInCubic);

                                    // Replaces the spinner with the chart and rebuilds the custom
                                    // legend row below it.
                                    u().findViewById(R.id.indicator_line_chart_view).setVisibility(View.GONE);
                                    final LinearLayout liner = (LinearLayout) u().findViewById(R.id.table_layout1);
                                    liner.setVisibility(View.VISIBLE);
                                    liner.removeAllViews();

                                    final com.d.a.b drawerHelper = ((MainActivity) m()).getDrawer();
                                    if (drawerHelper != null)
                                        drawerHelper.a(liner);

                                    // Adds one label per data set, each colored with
                                    // chartColors[i], the same color given to dataSets[i] above.
                                    for (int i = 0; i < lineData.j().length; i++) {
                                        TextView legendLabel = createLegendLabel(m(), lineData.j()[i], i);
                                        ((MainActivity) m()).setFont(legendLabel, "Montserrat-Bold.ttf",
                                                0.01f);
                                        liner.addView(legendLabel);
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                hideTile(R.id.tile_line_chart);
                            }
                        }
                    });
            } else {
                hideTile(R.id.tile_line_chart);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsTracker.trackException(m().getApplication(), e);
        }

    }

    /**
     * Takes no date range; it shows the tile with its spinner and hides the pie and legend until
     * the response arrives.
     */
    private Call requestActiveUsers() {

        if (m() != null && u() != null && s()) {
            showTile(R.id.tileActiveUser);
            u().findViewById(R.id.indicator_progress_active_users).setVisibility(View.VISIBLE);
            u().findViewById(R.id.active_user_piechart).setVisibility(View.GONE);
            u().findViewById(R.id.active_users_chart_ligends).setVisibility(View.GONE);
        }

        Call call = ApiClient.post(m(), ApiClient.LOGGED_IN_USERS_URL, "", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call leaves the tile as it is; any other failure hides it.
                if (!e.getMessage().trim().equals("Canceled")) {
                    hideTile(R.id.tileActiveUser);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The "object" member must be a JSON object; a parse failure goes to the catch
                    // and hides the tile.
                    activeUsersData = new Gson().fromJson(new JsonParser().parse(response.body().string())
                                    .getAsJsonObject().get("object"),
                            new TypeToken<JsonObject>() {
                            }.getType());
                    showActiveUsersChart();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideTile(R.id.tileActiveUser);
                }
            }
        });
        return call;
    }

    /**
     * Draws a two-slice pie of mobile against web users, with both counts and their total beside
     * it. Both counts must be integer strings, or parseInt throws on the UI thread.
     */
    private void showActiveUsersChart() {
        m().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m() != null && u() != null) {
                    u().findViewById(R.id.indicator_progress_active_users).setVisibility(View.GONE);
                    int activeMobileUsers = Integer.parseInt(activeUsersData.get("mobile_users").getAsString());
                    int activeWebUsers = Integer.parseInt(activeUsersData.get("web_users").getAsString());
                    PieChart chart = (PieChart) u().findViewById(R.id.active_user_piechart);
                    chart.setVisibility(View.VISIBLE);
                    chart.setDrawHoleEnabled(false);
                    //creating data values
                    ArrayList<PieEntry> userType = new ArrayList<>();

                    //Mobile Users
                    userType.add(new PieEntry(AppUtils.percentage(activeMobileUsers, activeMobileUsers + activeWebUsers), 0));

                    //web Users
                    userType.add(new PieEntry(AppUtils.percentage(activeWebUsers, activeMobileUsers + activeWebUsers), 1));

                    // create pie data set
                    PieDataSet dataSet = new PieDataSet(userType, "Active Users");
                    // The colors follow the entry order: mobile first, then web.
                    ArrayList<Integer> colors = new ArrayList<>();

                    //Adding colors
                    colors.add(n().getColor(R.color.active_users_color_mobile));
                    colors.add(n().getColor(R.color.active_users_color_web));
                    dataSet.a(colors);
                    dataSet.a(false);
                    // instantiate pie data object now

                    PieData data = new PieData(dataSet);
                    // Slice values are printed with zero decimals.
                    data.setValueFormatter(new DefaultValueFormatter(0));

                    chart.setData(data);
                    // remove the description label
                    chart.getDescription().e(false);

                    //Removing labels
                    chart.getLegend().e(false);
                    chart.setDrawEntryLabels(false);
                    chart.setDrawCenterText(false);

                    chart.a(0f, 0);

                    // The same two colors tint the legend dots, so each legend row matches its
                    // slice.
                    int activeUsersColorMobile = ContextCompat.c(m(), R.color.active_users_color_mobile);
                    int activeUsersColorWeb = ContextCompat.c(m(), R.color.active_users_color_web);
                    u().findViewById(R.id.active_users_chart_ligends).setVisibility(View.VISIBLE);

                    tintCompoundDrawable(u().findViewById(R.id.txt_mobile_users), activeUsersColorMobile);
                    tintCompoundDrawable(u().findViewById(R.id.txt_web_users), activeUsersColorWeb);

                    ((TextView) u().findViewById(R.id.txt_mobile_devices))
                            .setText("" + activeMobileUsers);

                    ((TextView) u().findViewById(R.id.txt_web_devices))
                            .setText("" + activeWebUsers);

                    ((TextView) u().findViewById(R.id.txt_total_active_user)).setText("(" +
                            (activeMobileUsers + activeWebUsers) + ")");
                }
            }
        });
    }

    /**
     * Rounds to two decimals: 66.6666 × 100 = 6666.66 rounds to 6667, and 6667 / 100.0 gives
     * 66.67; a JSON null gives 0, and the key must exist.
     */
    private double getDoubleOrZero(JsonObject jsonObject, String key) {
        return jsonObject.get(key).isJsonNull() ? 0 : Math.round(jsonObject.get(key).getAsDouble() * 100.0) / 100.0;
    }

    /**
     * Shows the tile with its spinner and an empty row container, then posts the range as
     * from_date and end_date.
     */
    private Call requestProgressChart(String fromDate, String toDate) {

        if (m() != null && u() != null && s()) {
            showTile(R.id.tileProgressChart);
            u().findViewById(R.id.indicator_progress_chart).setVisibility(View.VISIBLE);
            LinearLayout layout_progress_chart = (LinearLayout) u().findViewById(R.id.layout_progress_chart);
            layout_progress_chart.removeAllViews();
            layout_progress_chart.setVisibility(View.GONE);
        }

        return ApiClient.post(m(), ApiClient.COMMAND_COUNT_BY_DEVICE_TYPE_URL, "from_date=" + fromDate + "&end_date=" + toDate, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call leaves the tile as it is; any other failure hides it.
                if (!e.getMessage().trim().equals("Canceled")) {
                    hideTile(R.id.tileProgressChart);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body must be an object whose "object" member is an array; otherwise the
                    // catch hides the tile.
                    progressList = new ArrayList<>((ArrayList<JsonObject>) new Gson().fromJson(
                            new JsonParser().parse(response.body().string())
                                    .getAsJsonObject().get("object"),
                            new TypeToken<ArrayList<JsonObject>>() {
                            }.getType()));
                    showProgressChart();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideTile(R.id.tileProgressChart);
                }
            }
        });

    }

    /**
     * Unlike hideTile, the outer check also needs u(), and it is checked again inside the runnable
     * because that runs later.
     */
    private void showTile(final int tileID) {
        if (m() != null && u() != null && s()) {
            m().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (u() != null) {
                        u().findViewById(tileID).setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * The view must be a TextView; the cast throws otherwise.
     */
    private static void setViewText(View view, String text) {
        ((TextView) view).setText(text);
    }

    /**
     * Looks up the device's metadata and opens PerformanceDashboardFragment with the first record,
     * the same way a worst-device click does; network failures are ignored.
     */
    private void openDeviceDashboard(String deviceID) {
        ApiClient.post(m(), ApiClient.DEVICE_METADATA_LIST_URL, "device_id=" + deviceID, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call response, Response responseBody) throws IOException {
                // Non-success responses and empty bodies open nothing.
                if (responseBody.isSuccessful() && responseBody.body() != null) {
                    String resp = responseBody.body().string();
                    if (!resp.trim().equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            // Only a response with "valid" present and true is used; an empty
                            // "object" array makes get(0) throw a JSONException, which is printed
                            // and opens nothing.
                            if (jsonObject != null && jsonObject.has("valid") && jsonObject.getBoolean("valid")) {
                                JSONArray object = jsonObject.getJSONArray("object");
                                Bundle bundle = new Bundle();
                                bundle.putString("device", object.get(0).toString());
                                h f = new PerformanceDashboardFragment();
                                f.g(bundle);
                                AppUtils.replaceFragment((android.support.v7.app.c) m(), f);
                                AnalyticsTracker.trackEvent(m().getApplication(),
                                        c(R.string.scr_repo), "Navigating to the Performance Dashboard"
                                );
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Logs the raw response whether or not it was valid.
                        Log.e("TESTNJ", resp);
                    }
                }
                // Closes the response after the branches above, including when the status was not
                // successful or the body was blank.
                responseBody.close();
            }
        });
    }

    /**
     * Shows the tile's spinner and hides the header and list, then posts the range for the
     * worst-performing devices.
     */
    private Call requestTabularData(String fromDate, String toDate) {
        if (m() != null && u() != null && s()) {
            showTile(R.id.tile_tabular_data);

            u().findViewById(R.id.layout_table_header).setVisibility(View.GONE);
            u().findViewById(R.id.indicator_tabular_data).setVisibility(View.VISIBLE);
            u().findViewById(R.id.layout_worst_devices).setVisibility(View.GONE);

        }
        Call call = ApiClient.post(m(),
                ApiClient.WORST_PERFORMING_DEVICES_URL, "from_date=" + fromDate + "&end_date=" + toDate, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A cancelled call leaves the tile as it is; any other failure hides it.
                        if (!e.getMessage().trim().equals("Canceled")) {
                            hideTile(R.id.tile_tabular_data);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response responseBody) {
                        try {
                            // A parse failure goes to the catch and hides the tile.
                            worstDevicesList = JsonUtils.parseArray(responseBody.body().string(), "object");
                            for (int i = 0; i < worstDevicesList.size(); i++) {
                                // Devices without an alias are dropped from the list
                                if (worstDevicesList.get(i).get("device_device_alias").isJsonNull()) {
                                    worstDevicesList.remove(i);
                                    // Stepping i back makes the row that slid into slot i get
                                    // checked next; for [null, null, X] both null rows are removed
                                    // and X is kept.
                                    i--;
                                    continue;
                                }
                                // Copies the alias into service_servicedatasource_alias and the
                                // failure count into current_value, the two keys these rows now
                                // carry when populate receives them.
                                worstDevicesList.get(i).addProperty("service_servicedatasource_alias", worstDevicesList.get(i).get("device_device_alias").getAsString());
                                worstDevicesList.get(i).addProperty("current_value", worstDevicesList.get(i).get("total_failure_count").getAsString());
                            }

                            // An empty list after filtering hides the tile inside
                            // showWorstDevices.
                            showWorstDevices();

                        } catch (Exception e) {
                            e.printStackTrace();
                            hideTile(R.id.tile_tabular_data);
                        }
                    }
                });
        return call;
    }

    /**
     * Shows the tile with its spinner and hides the old chart before posting the range for hourly
     * failures per device type.
     */
    private Call requestLineChartData(String fromDate, String toDate) {
        if (m() != null && u() != null && s()) {
            showTile(R.id.tile_line_chart);
            u().findViewById(R.id.line_chart).setVisibility(View.GONE);
            u().findViewById(R.id.indicator_line_chart_view).setVisibility(View.VISIBLE);
            u().findViewById(R.id.table_layout).setVisibility(View.GONE);
        }

        return ApiClient.post(m(),
                ApiClient.WORST_DEVICE_TYPE_HOURLY_URL,
                "from_date=" + fromDate + "&end_date=" + toDate, new Callback() {
                    @Override
                    public void onFailure(final Call call, final IOException e) {
                        // A cancelled call leaves the tile as it is; any other failure hides it.
                        if (!e.getMessage().trim().equals("Canceled")) {
                            hideTile(R.id.tile_line_chart);
                        }
                    }

                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onResponse(Call call, final Response responseBody) {

                        try {
                            // The parsed rows replace the previous list before drawing; parse
                            // errors hide the tile.
                            lineChartList = JsonUtils.parseArray(responseBody.body().string(), "object");
                            showLineChart();
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideTile(R.id.tile_line_chart);
                        }
                    }
                });

    }

    /**
     * Shows the tile with its spinner and hides the pie and legend, then posts the range for
     * failures per device type.
     */
    private Call requestHeartbeat(String fromDate, String toDate) {

        if (m() != null && u() != null && s()) {
            showTile(R.id.tileHeartbeat);
            u().findViewById(R.id.indicator_progress_missing_heartbeat).setVisibility(View.VISIBLE);
            u().findViewById(R.id.missing_heartbeat_piechart).setVisibility(View.GONE);
            u().findViewById(R.id.heartbeat_chart_ligends).setVisibility(View.GONE);
        }

        Call call = ApiClient.post(m(), ApiClient.INVENTORY_STATUS_ALL_URL,
                "from_date=" + fromDate + "&end_date=" + toDate, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A cancelled call leaves the tile as it is; any other failure hides it.
                        if (!e.getMessage().trim().equals("Canceled")) {
                            hideTile(R.id.tileHeartbeat);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            heartbeatList = JsonUtils.parseArray(response.body()
                                    .string(), "object");

                            // The local total shadows the field until it is complete, so the field
                            // only ever takes a full sum.
                            int totalFailures = 0;
                            for (int i = 0; i < heartbeatList.size(); i++) {
                                // Every row's total_failure_count must be an integer string; a
                                // NumberFormatException goes to the catch and hides the tile.
                                totalFailures += Integer.parseInt(heartbeatList.get(i)
                                        .get("total_failure_count").getAsString());
                            }

                            // Kept so v() can redraw the chart with the same total later.
                            HomeFragment.this.totalFailures = totalFailures;

                            // With no failures at all the tile is hidden, so the pie is only drawn
                            // with a positive total.
                            if (HomeFragment.this.totalFailures > 0 && heartbeatList.size() > 0)
                                showHeartbeatChart(totalFailures);
                            else
                                hideTile(R.id.tileHeartbeat);

                        } catch (Exception e) {
                            e.printStackTrace();
                            hideTile(R.id.tileHeartbeat);
                        }
                    }
                });
        return call;
    }

    /**
     * Draws one slice per row, sized as that row's share of totalFailures, with one legend row per
     * slice. Each slice and legend row uses the row's device_devicetype_color and falls back to
     * active_users_color_mobile when that value is missing or not a valid color.
     */
    private void showHeartbeatChart(final int totalFailures) {
        m().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Only m() is checked here; any exception inside this block is printed by the
                    // catch below and the tile is left as it is.
                    if (m() != null) {
                        u().findViewById(R.id.indicator_progress_missing_heartbeat).setVisibility(View.GONE);
                        PieChart chart = (PieChart) u().findViewById(R.id.missing_heartbeat_piechart);
                        chart.setVisibility(View.VISIBLE);
                        chart.setDrawHoleEnabled(false);
                        //creating data values

                        ArrayList<PieEntry> userType = new ArrayList<>();
                        ArrayList<Integer> colors = new ArrayList<>();
                        for (int i = 0; i < heartbeatList.size(); i++) {
                            int failures = Integer.parseInt(heartbeatList.get(i).get("total_failure_count").getAsString());
                            userType.add(new PieEntry(AppUtils.percentage(failures, totalFailures), i));
                            try {
                                // Color.parseColor throws on an absent or malformed color, which
                                // picks the fallback color for this slice only.
                                colors.add(Color.parseColor((heartbeatList.get(i).get("device_devicetype_color").getAsString())));
                            } catch (Exception e) {
                                colors.add(n().getColor(R.color.active_users_color_mobile));
                            }
                        }
                        // create pie data set
                        PieDataSet dataSet = new PieDataSet(userType, "Asset Type");

                        // Colors are added in row order, so slice i gets row i's color.
                        dataSet.a(colors);
                        dataSet.a(false);
                        // instantiate pie data object now
                        PieData data = new PieData(dataSet);
                        data.setValueFormatter(new DefaultValueFormatter(0));

                        chart.setData(data);
                        // remove the description label
                        chart.getDescription().e(false);

                        //Removing labels
                        chart.getLegend().e(false);
                        chart.setDrawEntryLabels(false);
                        chart.setDrawCenterText(false);

                        chart.a(0f, 0);

                        final LinearLayout layout_chart_legend = (LinearLayout) u().findViewById(R.id.heartbeat_chart_ligends);
                        ((MainActivity) m()).addIgnoredView(layout_chart_legend);
                        layout_chart_legend.setVisibility(View.VISIBLE);
                        // The old rows are removed because the legend is rebuilt on every call,
                        // including from v().
                        layout_chart_legend.removeAllViews();
                        for (int i = 0; i < heartbeatList.size(); i++) {
                            View view = m().getLayoutInflater().
                                    inflate(R.layout.item_missing_heart_beat, null);
                            ((TextView) view.findViewById(R.id.txt_mobile_devices))
                                    .setText(heartbeatList.get(i).get("total_failure_count").getAsString());

                            ((TextView) view.findViewById(R.id.txt_mobile_users))
                                    .setText(heartbeatList.get(i).get("device_devicetype_alias").getAsString());

                            // The color is parsed again the same way as for the slice, so each
                            // legend dot matches its slice.
                            int color = 0;
                            try {
                                color = Color.parseColor((heartbeatList.get(i).get("device_devicetype_color").getAsString()));
                            } catch (Exception e) {
                                color = n().getColor(R.color.active_users_color_mobile);
                            }
                            tintCompoundDrawable(view.findViewById(R.id.txt_mobile_users), color);
                            layout_chart_legend.addView(view);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

    }

    /**
     * The view is built and the first load started only once; later calls return the cached
     * rootView, so data is not fetched again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            dateRangeStore = new PrefStore(m());
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
            swipeRefresh.setOnRefreshListener(this);
            toolbar = ((MainActivity) m()).toolbar;
            // The touch listener pauses scrolling while the line chart is touched, so chart drags
            // are not taken by the scroll view.
            rootView.findViewById(R.id.line_chart).setOnTouchListener(this);
            // Each layout change of the parent re-runs the all-tiles-hidden check in
            // onLayoutChange.
            rootView.findViewById(R.id.layout_parent).addOnLayoutChangeListener(this);
            scrollView = (CustomScrollView) rootView.findViewById(R.id.scroll_view);
            chartColors = n().getIntArray(R.array.chart_colors);
            ((MainActivity) m()).addIgnoredView(rootView.findViewById(R.id.line_chart));
            // Starts the first load from the default range, right after the fields it needs are
            // set.
            onRefresh();
        }
        return rootView;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onRefresh() {
        dateRangeStore.remove("from");
        dateRangeStore.remove("to");

        long from = dateRangeStore.getFromTime();
        long to = dateRangeStore.getToTime();

        // The subtitle shows both ends of the range in the toolbar_format pattern, in upper case
        // and joined by an arrow.
        SimpleDateFormat sdf = new SimpleDateFormat(c(R.string.toolbar_format));

        ((MainActivity) m()).setSubtitle(sdf.format(new Date(from)).toUpperCase() + " → " +
                sdf.format(new Date(to)).toUpperCase());
        // The range goes to the requests as epoch-millisecond strings.
        loadAllData(String.valueOf(from), String.valueOf(to));
        // The pull spinner stops at once; each tile shows its own loading indicator.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1992) {

            //Cancelling all pending calls
            for (Call call : pendingCalls) {
                if (call != null)
                    call.cancel();
            }
            // The old calls are cancelled and cleared here because the new load is only started
            // later, from the posted runnable.
            pendingCalls.clear();

            final Calendar fromCalendar = (Calendar) data.getSerializableExtra("FROM");
            // Only the start time has its milliseconds cleared; the end time is used as TimePicker
            // returned it.
            fromCalendar.set(Calendar.MILLISECOND, 0);
            // Keeps the returned preset so the picker opens with it next time.
            selectedFilter = (TimePicker.Filter) data.getSerializableExtra("FILTER");
            final Calendar toCalendar = (Calendar) data.getSerializableExtra("TO");

            // Saving the range lets v() show it in the subtitle after the screen returns, until
            // onRefresh removes it.
            dateRangeStore.putLong("from", fromCalendar.getTimeInMillis());
            dateRangeStore.putLong("to", toCalendar.getTimeInMillis());

            // The subtitle update and the reload run later through rootView's message queue.
            rootView.post(new Runnable() {
                @Override
                public void run() {

                    SimpleDateFormat sdf = new SimpleDateFormat(c(R.string.toolbar_format));

                    ((MainActivity) m()).setSubtitle(sdf.format(fromCalendar.getTime()).toUpperCase() + " → " +
                            sdf.format(toCalendar.getTime()).toUpperCase());
                    loadAllData(String.valueOf(fromCalendar.getTimeInMillis()), String.valueOf(toCalendar.getTimeInMillis()));
                    swipeRefresh.setRefreshing(false);
                }
            });

            // Logs the applied range change for analytics.
            AnalyticsTracker.trackEvent(m().getApplication(), c(R.string.scr_dash),
                    "Applying Data Setting on App Dashboard");
        } else if (resultCode == Activity.RESULT_OK && requestCode == 4002) {

            // The search result opens a dashboard only when it carries isClicked set to true,
            // using its device_id.
            if (data.getBooleanExtra("isClicked", false))
                openDeviceDashboard(data.getStringExtra("device_id"));
        }

    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        d(true);
    }

    /**
     * Makes the filter item visible whenever the menu has one; a null menu or a menu without that
     * item is left as it is.
     */
    @Override
    public void a(Menu menu) {
        super.a(menu);
        if (menu != null && menu.findItem(R.id.action_filter) != null)
            menu.findItem(R.id.action_filter).setVisible(true);
    }

    /**
     * The filter item opens TimePicker with the current preset and a title under request code
     * 1992; the search item opens SearchActivity with 4002 as both extra and request code. The
     * result of super.a(item) is always returned.
     */
    @Override
    public boolean a(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            AnalyticsTracker.trackScreen(m().getApplication(), c(R.string.scr_time));
            Intent filter = new Intent(m(), TimePicker.class)
                    .putExtra("FILTER", selectedFilter)
                    .putExtra("TITLE", c(R.string.data_filter));
            startActivityForResult(filter, 1992);
        } else if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent(m(), SearchActivity.class);
            intent.putExtra("requestcode", 4002);
            startActivityForResult(intent, 4002);
        }
        return super.a(item);
    }

    @Override
    public void onScrollStopped() {

        if (scrollView.getScrollY() != 0
                && (!(scrollView.getScrollY() > scrollView.getPivotY() - 25)
                || !(scrollView.getScrollY() < scrollView.getPivotY() + 25))) {
            if (scrollView.getScrollY() >= scrollView.getHeight() + 100) {
                AnalyticsTracker.trackEvent(m().getApplication(), c(R.string.scr_dash), "Watching App Dashboard");
                scrollView.setOnScrollStoppedListener(null);
            }
        } else {
            AnalyticsTracker.trackEvent(m().getApplication(), c(R.string.scr_dash), "Watching App Dashboard");
        }
    }

    @Override
    public void c() {
        super.c();

        for (Call call : pendingCalls) {
            if (call != null)
                call.cancel();
        }
    }

    // Shows the connection alert once all main tiles are hidden
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only the circle, line, tabular and progress tiles count here; the active user and
        // heartbeat tiles do not, and the bounds arguments are ignored.
        if (rootView.findViewById(R.id.tileCircleChart).getVisibility() == View.GONE
                &&
                rootView.findViewById(R.id.tile_line_chart).getVisibility() == View.GONE &&
                rootView.findViewById(R.id.tile_tabular_data).getVisibility() == View.GONE
                &&
                rootView.findViewById(R.id.tileProgressChart).getVisibility() == View.GONE) {
            // The alert stays until loadAllData hides it at the start of the next load.
            AppUtils.showAlert(HomeFragment.this, true, R.string.unable_to_connect, R.string.request_failure);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Block scrolling while the chart is touched
                scrollView.setScrollingEnabled(false);
                break;

            case MotionEvent.ACTION_UP:
                // Unblock scrolling
                scrollView.setScrollingEnabled(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Unblock scrolling
                scrollView.setScrollingEnabled(true);
                break;
            default:
                break;
        }

        return false;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void v() {
        super.v();
        // Rebuilding the options menu lets a(Menu) make the filter item visible again.
        m().invalidateOptionsMenu();
        // Registers the scroll listener again, since onScrollStopped may have removed it.
        scrollView.setOnScrollStoppedListener(this);

        AppUtils.setupToolbar(this, c(R.string.scr_dash));
        SimpleDateFormat sdf = new SimpleDateFormat(c(R.string.toolbar_format));
        android.support.v7.app.c activity = (android.support.v7.app.c) m();
        // Shows the stored range in the same "FROM → TO" upper-case form that onRefresh uses.
        activity.g().b(sdf.format(new Date(dateRangeStore.getFromTime())).toUpperCase() + " → " +
                sdf.format(new Date(dateRangeStore.getToTime())).toUpperCase());
        AnalyticsTracker.trackScreen(m().getApplication(), c(R.string.scr_dash));

        // A visible indicator means the data arrived but the rings were not drawn, so the rings
        // are drawn from the cached data.
        if (circleChartData != null && u().findViewById(R.id.indicator_circle_chart).getVisibility() == View.VISIBLE)
            showCircleChart();

        if (lineChartList != null && u().findViewById(R.id.indicator_line_chart_view).getVisibility() == View.VISIBLE)
            showLineChart();

        if (worstDevicesList != null && u().findViewById(R.id.indicator_tabular_data).getVisibility() == View.VISIBLE)
            showWorstDevices();

        // The progress rows are redrawn whenever the list exists, without an indicator check;
        // showProgressChart removes the old rows first.
        if (progressList != null)
            showProgressChart();

        if (activeUsersData != null && u().findViewById(R.id.indicator_progress_active_users).getVisibility() == View.VISIBLE)
            showActiveUsersChart();

        // The heartbeat chart is redrawn only for a non-empty list, using the total kept in the
        // field.
        if (heartbeatList != null && u().findViewById(R.id.indicator_progress_missing_heartbeat).getVisibility() == View.VISIBLE)
            if (heartbeatList.size() > 0)
                showHeartbeatChart(totalFailures);

        //Check for the first time
        final SharedPreferences preferences = m().getSharedPreferences("AUTOLINQ TAP", Context.MODE_PRIVATE);
        // Once the flag is stored as true, the showcase is skipped.
        if (preferences.contains(prefKey) && preferences.getBoolean(prefKey, false))
            return;

        //Display filter option
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (m() == null || !s())
                    return;

                //Displaying the showcase sequence
                new com.b.a.d(m())
                        .a(com.b.a.c.a(toolbar, R.id.action_filter, "Filter", "Use filter to get the desired information")
                                .d(android.R.color.black).a(R.color.color_accent).b(android.R.color.black).a(true)
                                .b(false).c(android.R.color.white), com.b.a.c.a(toolbar, R.id.action_search,
                                "Search", "Search from here")
                                .d(android.R.color.black).a(R.color.color_accent).b(android.R.color.black).a(true)
                                .b(false).c(android.R.color.white), com.b.a.c.a(toolbar, "Menu", "View the available option using menu")
                                .d(android.R.color.black).a(R.color.color_accent).b(android.R.color.black).a(true)
                                .b(false).c(android.R.color.white)).a(new com.b.a.d.a_2() {
                    @Override
                    public void a() {
                        ((MainActivity) m()).showTutorial();
                    }

                    @Override
                    public void a(com.b.a.c showcase) {

                    }

                    @Override
                    public void a(com.b.a.c showcase, boolean isDismissedByUser) {

                    }
                }).a();

                //Updating preferences
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(prefKey, true);
                editor.commit();
            }
        }, 3000);

    }

    // Labels x-axis values with the time text stored in the entries of the first data set
    private static class XAxisLabelFormatter implements IAxisValueFormatter {

        /**
         * The chart whose first data set supplies the label text.
         */
        private LineChart lineChart;

        XAxisLabelFormatter(LineChart lineChart) {

            this.lineChart = lineChart;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {

            com.github.mikephil.charting.interfaces.datasets.ILineDataSet set1 = lineChart.getLineData().i().get(0);
            int index = (int) value;
            String s = "";
            try {
                s = set1.f(index).h().toString();
            } catch (Exception e) {
                s = set1.f(set1.v() - 1).h().toString();
            }
            return s;
        }
    }

}
