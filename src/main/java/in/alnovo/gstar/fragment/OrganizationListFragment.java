/*
 * Browses organizations as a tree, one level at a time, inside a single list. onLoadMoreItems
 * posts one request to the all-organizations URL. filterOrganizations then selects the direct
 * children of a path, stores in each child a count of its own children, and hands that subset to
 * the adapter. Tapping a row's arrow drills into that organization and pushes the row position
 * onto expandedPositions. goUpOneLevel works out the grandparent path from the first shown row,
 * refilters with it, and pops the saved position to scroll back. Tapping a row opens its details
 * panel, and selectedPosition and selectedDetailsView keep only one panel open at a time.
 */
package in.alnovo.gstar.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import in.alnovo.common.analytics.AnalyticsTracker;
import in.alnovo.gstar.R;
import in.alnovo.gstar.adapter.SearchableAdapter;
import in.alnovo.gstar.util.AppUtils;
import in.alnovo.gstar.util.JsonUtils;
import in.alnovo.gstar.util.UiUtils;
import in.alnovo.gstar.controller.ApiClient;
import in.alnovo.gstar.custom.CustomViewPager;

import java.util.ArrayList;

public class OrganizationListFragment extends BaseListFragment {

    /**
     * Adapter position whose details panel is open; -1 means no row is selected.
     */
    private int selectedPosition = -1;
    /**
     * Stack of row positions where the user drilled down, popped when going back up so the list
     * can scroll back to the row they came from.
     */
    private ArrayList<Integer> expandedPositions = new ArrayList<>();
    /**
     * The details view last opened by a row click, kept so the next click on a different row can
     * hide it.
     */
    private View selectedDetailsView = null;


    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.a(inflater, container, savedInstanceState);


        return view;
    }

    @Override
    protected CustomViewPager getViewPager() {
        // Returns null because this list is not placed inside a pager.
        return null;
    }

    /**
     * Returns 1 if it moved up a level and 0 otherwise. For example, when the first row's path is
     * "/a/b/c", it cuts at the last slash to get "/a/b", then again to get "/a", and shows the
     * children of "/a". When the first row is "/a/b", the second cut leaves an empty string, so it
     * returns 0.
     */
    public int goUpOneLevel() {
        JsonObject clickedOrganization = adapter.getItemAt(0);

        if (clickedOrganization != null) {
            String path = JsonUtils.getStringOrDefault(clickedOrganization.get("organization_organization_path"), c(R.string.na));
            int lastIndexOfSlash = path.lastIndexOf("/");

            // Requires at least two slashes, with the last one after the first; otherwise the row
            // is already at the top level.
            if (lastIndexOfSlash > path.indexOf("/")) {
                String subPath = path.substring(0, lastIndexOfSlash);
                subPath = subPath.substring(0, subPath.lastIndexOf("/"));

                if (subPath != null && subPath.length() > 0) {
                    filterOrganizations(subPath, true);

                    return 1;
                }
            }
        }

        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Shows the rows whose path is exactly one level below slug. For slug "/a", "/a/b" becomes
     * "/b", which has one slash and is kept, while "/a/b/c" becomes "/b/c", which has two and is
     * skipped.
     */
    private void filterOrganizations(String slug, boolean shouldRetainScrollPosition) {

        ArrayList<JsonObject> filteredList = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            JsonObject organization = items.get(i);

            String organizationSlug = JsonUtils.getStringOrDefault(organization.get("organization_organization_path"), c(R.string.na));


            if (organizationSlug.startsWith(slug + "/")) {
                String relativeSlug = organizationSlug.replace(slug, "");

                if ((relativeSlug.length() - relativeSlug.replace("/", "").length()) == 1) {

                    // Checks every item against the kept organization. For "/a/b", the item
                    // "/a/b/x" counts, because nothing after "/a/b/" contains a slash, while
                    // "/a/b/x/y" does not count. The quotes that String.valueOf adds around a JSON
                    // string do not affect these checks.
                    int count = 0;

                    // Count the direct children of this organization
                    for (int j = 0; j < items.size(); j++) {
                        if (String.valueOf(items.get(j).get("organization_organization_path")).contains(JsonUtils.getStringOrDefault(organization.get("organization_organization_path"), ("N/A")) + "/")) {
                            if (i != j) {
                                if (!(String.valueOf(items.get(j).get("organization_organization_path")).replace(JsonUtils.getStringOrDefault(organization.get("organization_organization_path"), c(R.string.na)) + "/", "").contains("/"))) {
                                    count++;
                                }
                            }
                        }
                    }

                    // Writes the count into the item itself, and getView reads it to show the
                    // number and decide whether the arrow appears.
                    organization.addProperty("sub_organization_count", count);
                    filteredList.add(organization);

                }

            }
        }

        // An empty result leaves the current list unchanged, so filtering on a path with no
        // children does nothing.
        if (filteredList.size() > 0) {


            if (adapter instanceof com.paging.listview.b) {
                adapter.a();
            }

            listView.onFinishLoading(true, filteredList);

            // Only a move up restores scroll, jumping to the most recently pushed drill-down
            // position and then removing it from the stack.
            if (shouldRetainScrollPosition && expandedPositions.size() > 0) {
                listView.smoothScrollToPosition(expandedPositions.get(expandedPositions.size() - 1));
                expandedPositions.remove(expandedPositions.size() - 1);
            }

            // Turns paging off for the filtered subset and stores it as allItems, which getView
            // reads by position.
            listView.setHasMoreItems(false);
            adapter.setAllItems(filteredList);
        }
    }

    @Override
    public void onLoadMoreItems() {
        String url = ApiClient.ORGANIZATION_ALL_URL;
        // Sends an empty body; the response is handled by this fragment as the callback, and the
        // call is added to pendingCalls.
        pendingCalls.add(ApiClient.post(m(), url, "", this));


    }

    @Override
    protected SearchableAdapter createAdapter() {
        // Starts with an empty list, and rows appear only once filterOrganizations supplies them.
        // Search matches on the organization alias.
        return new SearchableAdapter("organization_organization_alias", new ArrayList<JsonObject>()) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder;

                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(OrganizationListFragment.this.m())
                            .inflate(R.layout.view_group_list_item, null);

                    holder.alias = (TextView) convertView.findViewById(R.id.txt_alias);
                    holder.parent = (TextView) convertView.findViewById(R.id.txt_parent);
                    holder.location = (TextView) convertView.findViewById(R.id.txt_location);
                    holder.indicator = (TextView) convertView.findViewById(R.id.txt_indicator);
                    holder.wrapper = (RelativeLayout) convertView.findViewById(R.id.layout_wrapper);
                    holder.description = (TextView) convertView.findViewById(R.id.txt_description);
                    holder.detailsLayout = convertView.findViewById(R.id.group_details_layout);
                    holder.rowLayout = convertView.findViewById(R.id.group_row_layout);
                    holder.usersValue = (TextView) convertView.findViewById(R.id.txt_users_value);
                    holder.arrowView = (LinearLayout) convertView.findViewById(R.id.arroe_view);

                    holder.subOrganizationTitle = (TextView) convertView.findViewById(R.id.txt_sub_organization_title);
                    holder.subOrganizationValue = (TextView) convertView.findViewById(R.id.txt_sub_organization_value);
                    holder.location.getCompoundDrawables()[0]
                            .setColorFilter(ContextCompat.getColor(OrganizationListFragment.this.m(), R.color.color_secondary), PorterDuff.Mode.SRC_ATOP);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Details visibility is set on every bind, because a recycled view may still show
                // the panel from a different row.
                if (position == selectedPosition) {
                    holder.detailsLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.detailsLayout.setVisibility(View.GONE);
                }


                JsonObject item = null;

                // Guards against positions beyond allItems, and such rows are returned without
                // being bound.
                if (position < allItems.size()) {
                    item = allItems.get(position);
                }

                if (item != null) {
                    holder.subOrganizationValue.setText(JsonUtils.getStringOrDefault(item.get("sub_organization_count"), "0"));

                    // The drill-down arrow appears only when the organization has at least one
                    // direct child.
                    if (holder.subOrganizationValue.getText().equals("0")) {
                        holder.arrowView.setVisibility(View.GONE);
                    } else {
                        holder.arrowView.setVisibility(View.VISIBLE);
                    }


                    if (item.has("Total_devices")) {
                        holder.usersValue.setText(item.get("Total_devices").getAsString());
                    } else {
                        holder.usersValue.setText("");
                    }

                    String alias = JsonUtils.getStringOrDefault(item.get("organization_organization_alias"), OrganizationListFragment.this.c(R.string.na));
                    holder.alias.setText(alias);

                    // Shows the alias's first letter in upper case, or "?" when the alias equals
                    // "N/A".
                    holder.indicator.setText(alias.equals("N/A") ? "?" : alias.toUpperCase().charAt(0) + "");

                    // mutate() keeps the color change from spreading to other rows that share the
                    // same background drawable.
                    GradientDrawable drawable = (GradientDrawable) holder.indicator.getBackground().mutate();
                    // toString on a JSON string includes its quotes, so they are removed. A null
                    // or invalid value makes parseColor throw IllegalArgumentException, and the
                    // fallback color is used instead.
                    String strColor = item.get("colours_code").toString().replaceAll("\"", "");

                    try {
                        drawable.setColor(Color.parseColor(strColor));
                    } catch (IllegalArgumentException e) {
                        drawable.setColor(Color.parseColor("#000000"));
                    }

                    // Builds city, state and country, with a separator after the first two as set
                    // by the boolean flag.
                    holder.location.setText(JsonUtils.getStringWithSeparator(item.get("city_alias"), true) +
                            JsonUtils.getStringWithSeparator(item.get("state_alias"), true) +
                            JsonUtils.getStringWithSeparator(item.get("country_alias"), false));

                    // A null description shows "N/A" and changes the location's bottom margin to
                    // 8dp.
                    if (item.get("organization_organization_description").isJsonNull()) {
                        LinearLayout.LayoutParams paramsLocation = (LinearLayout.LayoutParams) holder.location.getLayoutParams();
                        holder.description.setText("N/A");
                        paramsLocation.bottomMargin = (int) UiUtils.dpToPixels(8.0F, OrganizationListFragment.this.m());

                    } else {

                        holder.description.setText(item.get("organization_organization_description").getAsString());

                    }

                    try {
                        // The parent label is the second-to-last path segment. "/a/b/c" splits
                        // into "", "a", "b", "c" and shows "B", while "/a" splits into two parts
                        // and shows "A". A one-part result leaves the text unchanged.
                        String[] parts = JsonUtils.getStringOrDefault(item.get("organization_organization_path"), "").split("/");

                        if (parts.length > 2) {
                            String value = parts[parts.length - 2];
                            holder.parent.setText(value.toUpperCase());
                        } else if (parts.length == 2) {
                            String value = parts[parts.length - 1];
                            holder.parent.setText(value.toUpperCase());
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.parent.setText("EXAMPLECORP");
                    }


                    // Copied to a final local so the click listeners below can capture the item
                    // that was bound here.
                    final JsonObject clickedOrganization = item;

                    holder.arrowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String path = JsonUtils.getStringOrDefault(clickedOrganization.get("organization_organization_path"), OrganizationListFragment.this.c(R.string.na));
                            // The position is recorded before filtering, so goUpOneLevel can later
                            // scroll back to this row.
                            expandedPositions.add(position);
                            filterOrganizations(path, false);

                        }
                    });

                    final ViewHolder finalHolder = holder;

                    holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clicking the row that is already selected does nothing, so the panel
                            // stays open. Clicking a different row hides the previous panel, shows
                            // this one and records the selection.
                            if (selectedPosition != position) {
                                if (selectedDetailsView != null) {
                                    selectedDetailsView.setVisibility(View.GONE);
                                }

                                finalHolder.detailsLayout.setVisibility(View.VISIBLE);
                                selectedPosition = position;
                                selectedDetailsView = finalHolder.detailsLayout;
                            }
                        }
                    });
                }

                return convertView;
            }

            class ViewHolder {
                TextView alias;
                TextView parent;
                TextView location;
                TextView description;
                TextView indicator;
                TextView subOrganizationValue, subOrganizationTitle;
                RelativeLayout wrapper;
                View detailsLayout,rowLayout;
                TextView usersValue;
                LinearLayout arrowView;

            }

        };
    }

    @Override
    public void v() {
        // After the superclass call, sets the toolbar title and reports the screen to analytics,
        // both using the groups screen string.
        super.v();

        AppUtils.setupToolbar(this, c(R.string.scr_grps));
        AnalyticsTracker.trackScreen(m().getApplication(), c(R.string.scr_grps));
    }
}
