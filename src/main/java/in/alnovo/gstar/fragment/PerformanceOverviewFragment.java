/*
 * Shows a device's total up and down counts as a pie chart and lists the sensor performance and
 * inventory entries for navigation. onCreateView sets up the chart and posts a count request for
 * the shared device and date range. The fragment is its own OkHttp Callback: onResponse fills the
 * chart on the UI thread, while onFailure or a parse error hides the count tile.
 * loadOverviewSection lists a section's cached entries; tapping one broadcasts an intent whose
 * action is the section key, which the inventory page's receiver handles for "Sensor Inventory". A
 * result with code 1992 cancels the outstanding request and sends a new one.
 */
package in.alnovo.gstar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.a.h;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.google.gson.JsonObject;

import in.alnovo.common.analytics.AnalyticsTracker;
import in.alnovo.gstar.R;
import in.alnovo.gstar.controller.ApiClient;
import in.alnovo.gstar.custom.KeyValueListView;
import in.alnovo.gstar.util.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PerformanceOverviewFragment extends h implements Callback {

    private View overviewView;
    /**
     * The latest count request, kept so a reload can cancel it.
     */
    private Call apiCall;
    private PieChart pieChart;
    /**
     * Slice 0 is the up count and slice 1 the down count; the same two colors tint the legend
     * icons.
     */
    private int[] chartColors;

    /**
     * Posts to the UI thread because OkHttp callbacks call it; it does nothing when detached or
     * before the view exists.
     */
    private void hideViews(final int... views) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overviewView != null) {
                        for (int view : views) {
                            overviewView.findViewById(view).setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (overviewView == null) {
            overviewView = inflater.inflate(R.layout.fragment_performance_overview, container, false);
            // Legends stay hidden and the loading indicator visible until onResponse swaps them.
            overviewView.findViewById(R.id.layout_legends).setVisibility(View.GONE);
            overviewView.findViewById(R.id.indicator_overview_count).setVisibility(View.VISIBLE);

            chartColors = getResources().getIntArray(R.array.chart_colors);
            // Overwriting indices 0 and 1 requires the chart_colors array to hold at least two
            // colors.
            chartColors[0] = getResources().getColor(R.color.active_users_color_web);
            chartColors[1] = getResources().getColor(R.color.active_users_color_mobile);
            ((TextView) overviewView.findViewById(R.id.txtTotalUpLabel)).getCompoundDrawables()[0].setColorFilter(chartColors[0], PorterDuff.Mode.SRC_ATOP);
            ((TextView) overviewView.findViewById(R.id.txtTotalDownLabel)).getCompoundDrawables()[0].setColorFilter(chartColors[1], PorterDuff.Mode.SRC_ATOP);

            pieChart = (PieChart) overviewView.findViewById(R.id.pieChart);
            // Together with PercentFormatter, slices show shares of up plus down, e.g. 3 up and 1
            // down give 75 % and 25 %.
            pieChart.setUsePercentValues(true);
            pieChart.setDrawCenterText(true);
            Description description = new Description();
            description.setText("");
            pieChart.setDescription(description);
            pieChart.setRotationEnabled(true);
            pieChart.setHighlightPerTapEnabled(true);
            pieChart.setHoleRadius(60f);

            // Device id and dates go into the body unencoded; the call is also added to the shared
            // calls list.
            apiCall = ApiClient.post(getActivity(), ApiClient.DEVICE_STATUS_COUNT_URL,
                    "device_id=" +
                            PerformanceDashboardFragment.device.get("device_device_device_id").getAsString() +
                            "&from_date=" + PerformanceDashboardFragment.startMillis +
                            "&end_date=" + PerformanceDashboardFragment.endMillis, this);
            PerformanceDashboardFragment.calls.add(apiCall);
            AnalyticsTracker.trackScreen(getActivity().getApplication(),
                    getString(R.string.scr_povr));
        }
        return overviewView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1992) {
            // The tile is shown again in case an earlier failure hid it, and the chart returns to
            // its loading state.
            overviewView.findViewById(R.id.tile_overview_count).setVisibility(View.VISIBLE);
            overviewView.findViewById(R.id.layout_legends).setVisibility(View.GONE);
            overviewView.findViewById(R.id.indicator_overview_count).setVisibility(View.VISIBLE);
            // Cancelling the old call makes its onFailure see isCanceled and skip hiding the tile
            // the new request uses.
            if(apiCall != null) {
                apiCall.cancel();
            }
            apiCall = ApiClient.post(getActivity(), ApiClient.DEVICE_STATUS_COUNT_URL,
                    "device_id=" +
                            PerformanceDashboardFragment.device.get("device_device_device_id").getAsString() +
                            "&from_date=" + PerformanceDashboardFragment.startMillis +
                            "&end_date=" + PerformanceDashboardFragment.endMillis, this);
            PerformanceDashboardFragment.calls.add(apiCall);
        }
    }

    /**
     * Sends the tapped position to the page for one section; the key decides both the analytics
     * label and the broadcast action.
     */
    class OverviewItemListener implements KeyValueListView.OnItemClickListener {

        String sectionKey = "";

        OverviewItemListener(String sectionKey) {
            this.sectionKey = sectionKey;
        }

        @Override
        public void onItemClick(View view, int i) {
            // "Sensor Performance" is logged as Service, and any other key as Inventory.
            AnalyticsTracker.trackEvent(
                    getActivity().getApplication(),
                    getString(R.string.scr_povr),
                    "Navigating to Performance "
                            + (sectionKey.equals("Sensor Performance") ? "Service" : "Inventory")
            );
            // the broadcast action is the section key, picked up by that section's page
            Intent switchPageIntent = new Intent(sectionKey);
            switchPageIntent.putExtra("position", i);
            getActivity().sendBroadcast(switchPageIntent);
        }
    }

    /**
     * A non-null, non-empty cached map hides the section's loading indicator and fills a
     * KeyValueListView with its keys; a missing or empty one hides the section's whole tile. Any
     * key other than "Sensor Performance" uses the inventory ids. It dereferences overviewView, so
     * it must run after onCreateView.
     */
    public void loadOverviewSection(String sectionKey) {
        if (PerformanceDashboardFragment.dataCache.get(sectionKey) != null && PerformanceDashboardFragment.dataCache.get(sectionKey).size() > 0) {
            int indicatorId = sectionKey.equals("Sensor Performance")
                    ? R.id.indicator_service_overview : R.id.indicator_inventory_overview;
            overviewView.findViewById(indicatorId).setVisibility(View.GONE);
            int layoutId = sectionKey.equals("Sensor Performance")
                    ? R.id.layout_service_overview : R.id.layout_inventory_overview;
            KeyValueListView listView = new KeyValueListView(getActivity(), this,
                    overviewView.findViewById(layoutId));
            listView.setItemClickListener(new OverviewItemListener(sectionKey))
                    .populate(PerformanceDashboardFragment.dataCache.get(sectionKey).keySet());
        } else {
            int target = sectionKey.equals("Sensor Performance")
                    ? R.id.tile_service_overview : R.id.tile_inventory_overview;
            hideViews(target);
        }
    }

    /**
     * A cancelled call, such as one replaced by a reload, is ignored, so the newer request's tile
     * stays visible.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        if (call != null && !call.isCanceled() && getActivity() != null) {
            call.cancel();
            hideViews(R.id.tile_overview_count);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // get(0) throws on an empty array; the catch below then hides the count tile.
            ArrayList<JsonObject> countObj = JsonUtils.parseArray(response.body().string(), "object");
            final JsonObject counts = countObj.get(0);
            if (getActivity() != null && overviewView != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing count counts as 0, which can lead to the placeholder chart
                        // below.
                        int upCount = JsonUtils.getIntOrDefault(counts, "total_up_count", 0);
                        int downCount = JsonUtils.getIntOrDefault(counts, "total_down_count", 0);
                        ((TextView) overviewView.findViewById(R.id.txtTotalUpValue)).setText(String.valueOf(upCount));
                        ((TextView) overviewView.findViewById(R.id.txtTotalDownValue)).setText(String.valueOf(downCount));
                        // total_count is read as text, defaulting to "0", and drawn 1.7 times
                        // larger, bold and gray in the hole.
                        SpannableString centerText = new SpannableString(JsonUtils.getStringOrDefault(counts, "total_count", "0"));
                        centerText.setSpan(new RelativeSizeSpan(1.7f), 0, centerText.length(), 0);
                        centerText.setSpan(new StyleSpan(Typeface.BOLD), 0, centerText.length(), 0);
                        centerText.setSpan(new ForegroundColorSpan(Color.GRAY), 0, centerText.length(), 0);
                        pieChart.setCenterText(centerText);

                        ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();

                        yVals1.add(new PieEntry(upCount));
                        yVals1.add(new PieEntry(downCount));

                        PieDataSet dataSet = new PieDataSet(yVals1, "");
                        dataSet.setSliceSpace(3f);
                        dataSet.setSelectionShift(5f);

                        // The data set takes its colors from chartColors, so the up slice gets
                        // index 0 and the down slice index 1.
                        dataSet.setColors(chartColors);

                        // instantiate pie data object now
                        PieData data = new PieData(dataSet);
                        data.setValueFormatter(new PercentFormatter());
                        data.setValueTextSize(11f);
                        data.setValueTypeface(Typeface.DEFAULT_BOLD);
                        data.setValueTextColor(Color.WHITE);

                        pieChart.setData(data);

                        pieChart.getLegend().setEnabled(false);

                        // grey placeholder chart when there is nothing to show
                        if(upCount <= 0 && downCount <= 0) {
                            pieChart.setHoleColor(Color.parseColor("#e1e1e1"));
                            pieChart.setTransparentCircleColor(Color.parseColor("#f1f1f1"));
                            // The placeholder uses grey hole colors and a 100 ms animation instead
                            // of white and 1500 ms.
                            pieChart.animateY(100, Easing.EasingOption.EaseInOutQuad);
                        } else {
                            pieChart.setHoleColor(Color.WHITE);
                            pieChart.setTransparentCircleColor(Color.WHITE);
                            pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
                        }
                        pieChart.invalidate();
                        // Legends replace the loading indicator only after the chart data is set.
                        overviewView.findViewById(R.id.layout_legends).setVisibility(View.VISIBLE);
                        overviewView.findViewById(R.id.indicator_overview_count).setVisibility(View.GONE);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Called from the OkHttp thread, so hideViews moves the change to the UI thread.
            hideViews(R.id.tile_overview_count);
        }
    }

}
