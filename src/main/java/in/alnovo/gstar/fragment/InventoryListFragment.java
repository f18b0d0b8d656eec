/*
 * Shows a paged list of devices for one inventory status. statusType comes from the "status" int
 * that InventoryPagerFragment puts in the fragment's Bundle, and it stays 0 when there is none.
 * Each onLoadMoreItems call posts a request whose offset is the number of rows the adapter already
 * holds, so every page continues where the last one ended. The adapter built in createAdapter
 * fills each row from the device's JSON fields, and hides the MAC and IP lines when those values
 * are missing or blank.
 */
package in.alnovo.gstar.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import in.alnovo.gstar.R;
import in.alnovo.gstar.adapter.SearchableAdapter;
import in.alnovo.gstar.util.JsonUtils;
import in.alnovo.gstar.controller.ApiClient;
import in.alnovo.gstar.custom.CustomViewPager;

public class InventoryListFragment extends BaseListFragment {

    /**
     * Sent as status_type in every page request; 0 unless a "status" int was provided.
     */
    private int statusType = 0;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // The first pager tab passes no Bundle, so j() can be null here and statusType then keeps
        // its default of 0.
        if (j() != null) {
            statusType = j().getInt("status");
        }
    }

    @Override
    protected CustomViewPager getViewPager() {
        // Reads the pager straight from the parent, so this fragment must be hosted inside an
        // InventoryPagerFragment or the cast fails.
        return ((InventoryPagerFragment) getParentFragment()).viewPager;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onLoadMoreItems() {
        // Builds a form-encoded body; for example, with statusType 2, pageSize 20 and 40 rows
        // already loaded it is "status_type=2&limit=20&offset=40&in_condition=", and before the
        // adapter exists the offset is 0.
        String url = ApiClient.DEVICE_METADATA_STATUS_BY_STATUS_URL;
        String data = "status_type=" + statusType + "&limit=" + pageSize + "&offset="
                + (adapter != null ? String.valueOf(adapter.getCount()) : "0")+"&in_condition=";

        pendingCalls.add(ApiClient.post(m(), url, data, this));
    }

    @Override
    protected SearchableAdapter createAdapter() {
        // Search filtering uses the device alias field, and rows are backed by the shared items
        // list.
        return new SearchableAdapter("device_device_alias", items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;

                // New rows are inflated once and their views cached in a ViewHolder tag, so
                // recycled rows skip findViewById.
                if (convertView == null) {
                    convertView = InventoryListFragment.this.m().getLayoutInflater()
                            .inflate(R.layout.view_inventory_list_item, parent, false);

                    holder = new ViewHolder();
                    holder.organisation = (TextView) convertView.findViewById(R.id.txtOrganisation);
                    holder.key = (TextView) convertView.findViewById(R.id.txt_key);
                    holder.mac = (TextView) convertView.findViewById(R.id.txt_mac);
                    holder.ip = (TextView) convertView.findViewById(R.id.txt_ip);
                    holder.details = (TextView) convertView.findViewById(R.id.txtDetails);

                    // Tints the left compound drawable of the MAC and IP labels once, when the row
                    // is first created.
                    holder.mac.getCompoundDrawables()[0].setColorFilter(Color.parseColor("#9b9898"), PorterDuff.Mode.SRC_ATOP);
                    holder.ip.getCompoundDrawables()[0].setColorFilter(Color.parseColor("#9b9898"), PorterDuff.Mode.SRC_ATOP);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                JsonObject item = a.get(position);

                holder.organisation.setText(JsonUtils.getStringOrDefault(item.get("organization_organization_alias"), InventoryListFragment.this.c(R.string.na)));
                holder.key.setText(JsonUtils.getStringOrDefault(item.get("device_device_alias"), InventoryListFragment.this.c(R.string.na)));

                // Joins vendor, model and type with single spaces, with missing parts becoming
                // empty, so a vendor "V" with no model and type "T" gives "V  T".
                String details = JsonUtils.getStringOrDefault(item.get("device_devicevendor_alias"), "");
                details = details + " " + JsonUtils.getStringOrDefault(item.get("device_devicemodel_alias"), "");
                details = details + " " + JsonUtils.getStringOrDefault(item.get("device_devicetype_alias"), "");

                holder.details.setText(details);

                // A JSON null or a blank MAC hides the line; the else branch must set VISIBLE
                // again, because a recycled row may have been hidden for an earlier item.
                if (item.get("device_device_mac_address").isJsonNull() || item.get("device_device_mac_address").getAsString().trim().equals("")) {
                    holder.mac.setVisibility(View.GONE);
                } else {
                    holder.mac.setVisibility(View.VISIBLE);
                    holder.mac.setText(item.get("device_device_mac_address").getAsString());
                }

                // The IP address follows the same hide-when-empty rule as the MAC address.
                if (item.get("device_device_ipaddress").isJsonNull() || item.get("device_device_ipaddress").getAsString().trim().equals("")) {
                    holder.ip.setVisibility(View.GONE);
                } else {
                    holder.ip.setVisibility(View.VISIBLE);
                    holder.ip.setText(item.get("device_device_ipaddress").getAsString());
                }

                return convertView;
            }

            class ViewHolder {
                TextView organisation;
                TextView key;
                TextView mac;
                TextView ip;
                TextView details;
            }
        };
    }
}
