/*
 * Shows live devices of one type in a paged list and opens a device's dashboard when a row is
 * tapped. Each page comes from onLoadMoreItems, which asks the server for the next pageSize rows
 * of deviceType, starting at the number of rows already in the adapter, and passes this fragment
 * as the last argument. The anonymous SearchableAdapter draws each JsonObject as a row with
 * labelled age, model and location lines, a status-tinted icon and an optional timestamp. A tap
 * re-enables paging on the parent DeviceTabsFragment's pager and hands the row's JSON to
 * PerformanceDashboardFragment under the key "device".
 */
package in.alnovo.gstar.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import in.alnovo.common.analytics.AnalyticsTracker;
import in.alnovo.gstar.R;
import in.alnovo.gstar.adapter.SearchableAdapter;
import in.alnovo.gstar.util.AppUtils;
import in.alnovo.gstar.util.JsonUtils;
import in.alnovo.gstar.controller.ApiClient;
import in.alnovo.gstar.custom.CustomViewPager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Search and show device list
 */
public class DeviceLiveListFragment extends BaseListFragment {
    /**
     * Stays 0 when the fragment has no arguments, which is how DeviceTabsFragment builds its first
     * tab, so that tab's requests send device_type=0.
     */
    private int deviceType = 0;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Arguments are optional here; without them the default type is kept.
        if (j() != null) {
            deviceType = j().getInt("device_type");
        }
    }

    /**
     * Assumes the parent is a DeviceTabsFragment; any other parent fails the cast.
     */
    @Override
    protected CustomViewPager getViewPager() {
        return ((DeviceTabsFragment) getParentFragment()).viewPager;
    }

    /**
     * The offset is the row count already loaded, so each call continues where the last stopped:
     * with 25 rows shown the query ends in offset=25, and with no adapter yet it is 0. The call is
     * kept in pendingCalls.
     */
    @Override
    public void onLoadMoreItems() {
        pendingCalls.add(ApiClient.post(m(), ApiClient.DEVICE_METADATA_STATUS_BY_TYPE_LIMIT_URL, "device_type=" + deviceType + "&host_status=0&limit=" + pageSize + "&offset=" + (adapter != null ? String.valueOf(adapter.getCount()) : "0") + "&in_condition=", this));
    }

    /**
     * The adapter gets the alias field name and the shared items list.
     */
    @Override
    protected SearchableAdapter createAdapter() {
        return new SearchableAdapter("device_device_alias", items) {
            private SimpleDateFormat dateFormat;

            // Caches the five row TextViews so a recycled row skips the findViewById lookups.
            class ViewHolder {
                private TextView keyText, ipText, macText, dateText, addressText;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // A new row is inflated only when there is no recycled view to reuse, and its
                // holder is stored as the view's tag for later reuse.
                if (convertView == null) {
                    dateFormat = new SimpleDateFormat("d MMM yyyy '  ' h:mm a");
                    LayoutInflater inflater = DeviceLiveListFragment.this.m().getLayoutInflater();
                    convertView = inflater.inflate(R.layout.view_device_live_list_item, parent, false);
                    holder = new ViewHolder();
                    holder.keyText = (TextView) convertView.findViewById(R.id.txt_key);
                    holder.ipText = (TextView) convertView.findViewById(R.id.txt_ip);
                    holder.addressText = (TextView) convertView.findViewById(R.id.txt_address);
                    holder.dateText = (TextView) convertView.findViewById(R.id.txt_date);
                    holder.macText = (TextView) convertView.findViewById(R.id.txt_mac);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Each line falls back to the na string when its field is missing.
                JsonObject data = a.get(position);
                holder.keyText.setText(JsonUtils.getStringOrDefault(data.get("device_device_alias"), DeviceLiveListFragment.this.c(R.string.na)));
                String value = DeviceLiveListFragment.this.c(R.string.age) + " " + JsonUtils.getStringOrDefault(data.get("age"), DeviceLiveListFragment.this.c(R.string.na)).toUpperCase();
                // The first "Age:".length() characters, 4 here, are highlighted in black, so "Age:
                // 3D" shows "Age:" in black and the value after it unchanged. The two lines below
                // do the same with the lengths of "Model Name:" and "Location:".
                AppUtils.highlightText(holder.macText, value, 0, "Age:".length(), Color.BLACK, false);

                value = DeviceLiveListFragment.this.c(R.string.model_name) + " " + JsonUtils.getStringOrDefault(data.get("device_devicemodel_alias"), DeviceLiveListFragment.this.c(R.string.na)).toUpperCase();
                AppUtils.highlightText(holder.ipText, value, 0, "Model Name:".length(), Color.BLACK, false);

                value = DeviceLiveListFragment.this.c(R.string.location) + " " + AppUtils.toTitleCase(JsonUtils.getStringOrDefault(data.get("city_alias"), DeviceLiveListFragment.this.c(R.string.na))) + ", " + AppUtils.toTitleCase(JsonUtils.getStringOrDefault(data.get("country_alias"), DeviceLiveListFragment.this.c(R.string.na)));
                AppUtils.highlightText(holder.addressText, value, 0, "Location:".length(), Color.BLACK, false);

                // A missing data_source becomes the unknow string, which matches neither case
                // below.
                String status = JsonUtils.getStringOrDefault(data.get("data_source"), DeviceLiveListFragment.this.c(R.string.unknow));
                // After trimming, the status is compared ignoring case: "on" and "ON" get the
                // first color, "off" gets the second, and anything else gets the third.
                int color = status.trim().equalsIgnoreCase("on") ? Color.parseColor("#06c763") : status.trim().equalsIgnoreCase("off") ? Color.parseColor("#e33030") : Color.parseColor("#b0b8b5");
                // Index 0 of getCompoundDrawables is the left drawable, so the row's layout must
                // set one on txt_key.
                holder.keyText.getCompoundDrawables()[0].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                // The date line is hidden explicitly in every case without a usable timestamp,
                // because a recycled row may still show the previous row's date.
                if (data != null && data.has("status_timestamp")) {
                    if (!data.get("status_timestamp").isJsonNull() && !data.get("status_timestamp").getAsString().trim().equals("")) {
                        holder.dateText.setVisibility(View.VISIBLE);
                        // The timestamp is read as seconds and scaled to milliseconds, so "60"
                        // becomes 60000 ms.
                        Date date = new Date(Long.parseLong(data.get("status_timestamp").getAsString()) * 1000L);
                        holder.dateText.setText(dateFormat.format(date));
                    } else {
                        holder.dateText.setVisibility(View.GONE);
                    }
                } else {
                    holder.dateText.setVisibility(View.GONE);
                }

                return convertView;
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The index check ignores taps on positions past the loaded rows.
        if (adapter != null && view != null && i < adapter.getCount()) {
            AppUtils.hideKeyboard(m());
            getViewPager().setPagingEnabled(true);
            Bundle bundle = new Bundle();
            // The whole row is passed as a JSON string, which PerformanceDashboardFragment parses
            // back into its device.
            bundle.putString("device", adapter.getItemAt(i).toString());
            android.support.v4.a.h fragment = new PerformanceDashboardFragment();
            fragment.g(bundle);
            AppUtils.replaceFragment((android.support.v7.app.c) m(), fragment);
            AnalyticsTracker.trackEvent(m().getApplication(), c(R.string.scr_repo), "Navigating to the Performance Dashboard");
        }
    }
}
