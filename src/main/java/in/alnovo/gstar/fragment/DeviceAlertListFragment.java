/*
 * Lists device alerts of one device type page by page and opens a performance dashboard when a row
 * is tapped. a(Bundle) reads the device type from the arguments, and onLoadMoreItems posts a
 * request whose offset is the adapter's current count, so each page follows the rows already
 * shown. createAdapter builds a SearchableAdapter filtered on device_alias that draws each alert
 * as a timeline row with its value, severity tag and severity colour. onItemClick passes the
 * tapped record's device_id and alias to PerformanceDashboardFragment.
 */
package in.alnovo.gstar.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.a.h;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import in.alnovo.gstar.R;
import in.alnovo.gstar.adapter.SearchableAdapter;
import in.alnovo.gstar.controller.ApiClient;
import in.alnovo.gstar.custom.CustomViewPager;
import in.alnovo.gstar.util.AppUtils;
import in.alnovo.common.analytics.AnalyticsTracker;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceAlertListFragment extends BaseListFragment {
    /**
     * Stays 0 when there are no arguments or they lack device_type, as Bundle.getInt returns 0 for
     * a missing key.
     */
    private int deviceType = 0;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // device_type is read only when j() yields a Bundle.
        if (j() != null) {
            deviceType = j().getInt("device_type");
        }
    }

    @Override
    protected CustomViewPager getViewPager() {
        // The parent must be an AlertTabsFragment; any other parent makes this cast throw
        // ClassCastException.
        return ((AlertTabsFragment) getParentFragment()).viewPager;
    }

    @Override
    public void onLoadMoreItems() {
        listView.setSelector(R.drawable.shape_transparent_divider);

        // With deviceType 2, a pageSize of 20 and 40 rows in the adapter this builds
        // "device_type=2&limit=20&offset=40&is_correlated=0&in_condition="; with no adapter yet
        // the offset is 0.
        String postData = "device_type=" + deviceType + "&limit=" + pageSize + "&offset=" + (adapter != null ? adapter.getCount() : "0") + "&is_correlated=0" + "&in_condition=";

        // The returned call is stored in pendingCalls, and this fragment is passed as the post's
        // last argument.
        pendingCalls.add(ApiClient.post(m(), ApiClient.EVENT_STATUS_ALERT_URL, postData, this));
    }

    @Override
    protected SearchableAdapter createAdapter() {
        // Search runs on device_alias, the same field shown as each row's title.
        return new SearchableAdapter("device_alias", items) {
            // These belong to this adapter instance and are recreated whenever a new row is
            // inflated.
            private SimpleDateFormat dayFormat;
            private SimpleDateFormat timeFormat;

            @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
            @Override
            public View getView(int position, View v, ViewGroup parent) {
                AlertItemHolder holder;

                if (v == null) {
                    holder = new AlertItemHolder();
                    // "dd MMM, yy" gives a two-digit day, short month name and two-digit year;
                    // "hh:mm a" gives 12-hour time with an AM/PM marker, which the row shows
                    // lowercased, such as "09:30 pm".
                    dayFormat = new SimpleDateFormat("dd MMM, yy");
                    timeFormat = new SimpleDateFormat("hh:mm a");

                    LayoutInflater inflater = LayoutInflater.from(m());
                    // Inflated with a null parent, so the row layout gets no layout params from
                    // the list.
                    v = inflater.inflate(R.layout.view_device_alert_list_item, null);

                    holder.dayView = (TextView) v.findViewById(R.id.txt_day);
                    holder.timeView = (TextView) v.findViewById(R.id.txt_time);
                    holder.headingView = (TextView) v.findViewById(R.id.txt_heading);
                    holder.headingTagView = (TextView) v.findViewById(R.id.txt_heading_tag);
                    holder.serviceView = (TextView) v.findViewById(R.id.txt_service);
                    holder.titleView = (TextView) v.findViewById(R.id.txt_title);
                    holder.dataSourceView = (TextView) v.findViewById(R.id.txt_data_source);
                    holder.severityIcon = (ImageView) v.findViewById(R.id.img_severity);

                    holder.upperLineView = v.findViewById(R.id.view_upper_line);
                    holder.lowerLineView = v.findViewById(R.id.view_lower_line);

                    v.setTag(holder);
                } else {
                    holder = (AlertItemHolder) v.getTag();
                }

                // Rows come from the inherited field a, the same list getCount reads. Every key
                // read below must be present in rec, since Gson returns null for a missing key and
                // the isJsonNull call would then throw.
                JsonObject rec = a.get(position);

                holder.titleView.setText(rec.get("device_alias").isJsonNull() ? "" : rec.get("device_alias").getAsString());

                if (!rec.get("service_service_alias").isJsonNull()) {
                    holder.serviceView.setVisibility(View.VISIBLE);
                    // The "1." and "2." prefixes number service and data source; a JSON-null value
                    // hides its line with GONE so the row closes up.
                    holder.serviceView.setText("1. " + rec.get("service_service_alias").getAsString());
                } else {
                    holder.serviceView.setVisibility(View.GONE);
                }

                if (!rec.get("service_servicedatasource_alias").isJsonNull()) {
                    holder.dataSourceView.setVisibility(View.VISIBLE);
                    holder.dataSourceView.setText("2. " + rec.get("service_servicedatasource_alias").getAsString());
                } else {
                    holder.dataSourceView.setVisibility(View.GONE);
                }

                // check_timestamp is in seconds
                if (!rec.get("check_timestamp").isJsonNull()) {
                    // Multiplying by 1000 turns seconds into the milliseconds Date expects; the
                    // product is a long, so it does not overflow int.
                    Date tempDate = new Date(rec.get("check_timestamp").getAsLong() * 1000);
                    holder.dayView.setText(dayFormat.format(tempDate));
                    holder.timeView.setText(timeFormat.format(tempDate).toLowerCase());
                } else {
                    holder.dayView.setText("");
                    holder.timeView.setText("");
                }

                // Four cases: the heading shows current_value or "0", and the tag shows severity
                // uppercased or the undefined string. For example severity "critical" with a null
                // current_value gives heading "0" and tag "CRITICAL".
                if (!rec.get("severity").isJsonNull() && !rec.get("current_value").isJsonNull()) {
                    holder.headingView.setText(rec.get("current_value").getAsString());
                    holder.headingTagView.setText(rec.get("severity").getAsString().toUpperCase());
                } else if (!rec.get("severity").isJsonNull() && rec.get("current_value").isJsonNull()) {
                    holder.headingView.setText("0");
                    holder.headingTagView.setText(rec.get("severity").getAsString().toUpperCase());
                } else if (rec.get("severity").isJsonNull() && !rec.get("current_value").isJsonNull()) {
                    holder.headingView.setText(rec.get("current_value").getAsString());
                    holder.headingTagView.setText(R.string.undefined);
                } else {
                    holder.headingView.setText("0");
                    holder.headingTagView.setText(R.string.undefined);
                }

                // Color.parseColor throws IllegalArgumentException for a string it cannot parse;
                // both the icon and the badge then fall back to black.
                if (!rec.get("severity_colour").isJsonNull()) {
                    try {
                        holder.severityIcon.setColorFilter(Color.parseColor(rec.get("severity_colour").getAsString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.severityIcon.setColorFilter(Color.parseColor("#000000"));
                    }

                    // mutate() lets this badge's colour change without changing the drawable state
                    // other rows share; the heading background must be a GradientDrawable for this
                    // cast.
                    GradientDrawable drawable = (GradientDrawable) holder.headingView.getBackground().mutate();

                    try {
                        drawable.setColor(Color.parseColor(rec.get("severity_colour").getAsString()));
                    } catch (IllegalArgumentException e) {
                        drawable.setColor(Color.parseColor("#000000"));
                    }
                } else {
                    // Without a colour the icon filter is cleared and the default badge restored,
                    // so a recycled row does not keep the previous record's colour.
                    holder.severityIcon.clearColorFilter();
                    holder.headingView.setBackgroundResource(R.drawable.shape_badge);
                }

                holder.upperLineView.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                // A single-row list hides both timeline segments.
                holder.lowerLineView.setVisibility(position == a.size() - 1 ? View.INVISIBLE : View.VISIBLE);

                return v;
            }

            // Caches one alert row's child views in the view's tag between getView calls.
            class AlertItemHolder {
                TextView dayView;
                TextView timeView;
                TextView headingView;
                TextView headingTagView;
                TextView titleView;
                TextView serviceView;
                TextView dataSourceView;
                ImageView severityIcon;
                View upperLineView;
                View lowerLineView;
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored when there is no adapter or view, or when the position is at or past
        // the adapter's count.
        if (adapter != null && view != null && position < adapter.getCount()) {
            AppUtils.hideKeyboard(m());
            // Paging is switched back on for the parent's view pager before the dashboard replaces
            // this screen.
            getViewPager().setPagingEnabled(true);

            Bundle args = new Bundle();
            // device_id must be non-null here; a JSON-null device_alias is passed on as a null
            // string.
            args.putString("device_id", adapter.getItemAt(position).get("device_id").getAsString());
            args.putString("device_alias", adapter.getItemAt(position).get("device_alias").isJsonNull() ? null : adapter.getItemAt(position).get("device_alias").getAsString());

            h valueFragment = new PerformanceDashboardFragment();
            valueFragment.g(args);

            // The result of m() must be castable to android.support.v7.app.c.
            AppUtils.replaceFragment((android.support.v7.app.c) m(), valueFragment);

            // Logs an analytics event under the alert screen's title.
            AnalyticsTracker.trackEvent(m().getApplication(), c(R.string.scr_alrt), "Moving to Performance Dashboard");
        }
    }

    @Override
    public void v() {
        super.v();
        listView.setDivider(null);
    }
}
