/*
 * Fills a vertical LinearLayout with one row per JSON record, each showing a label and a value,
 * and reports row clicks with a row index. The host's class picks the row layout and the separator
 * added beside each row, and onClick turns a child index back into a row index by halving it,
 * which relies on exactly one separator per row. Set the click listener and selectability before
 * populate, since populate attaches click handling only when a listener is already set.
 */
package in.alnovo.gstar.custom;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.a.h;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import in.alnovo.gstar.R;
import in.alnovo.gstar.fragment.HomeFragment;
import in.alnovo.gstar.fragment.PerformanceInventoryFragment;
import in.alnovo.gstar.fragment.PerformanceOverviewFragment;

import java.util.Collection;

public class KeyValueListView implements View.OnClickListener {

    h host;
    private Activity activity;
    private LinearLayout container;
    private OnItemClickListener itemClickListener;
    private boolean selectable = false;
    /**
     * Row index of the last click, -1 until a row is clicked.
     */
    private int selectedIndex = -1;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The index counts separators too, so row n sits at child 2n or 2n+1 depending on the host.
     */
    public View getItemView(int index) {
        return container.getChildAt(index);
    }

    /**
     * The container must be a LinearLayout; it is emptied here, and populate appends without
     * clearing.
     */
    public KeyValueListView(Activity activity, h host, View container) {
        this.activity = activity;
        this.host = host;
        this.container = (LinearLayout) container;
        this.container.setDividerDrawable(activity.getResources().getDrawable(R.drawable.shape_dashed_line));
        this.container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        this.container.setDividerPadding(5);
        this.container.setVisibility(View.VISIBLE);
        this.container.removeAllViews();
        this.itemClickListener = null;
    }

    public KeyValueListView setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public KeyValueListView setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    /**
     * Each record must contain the service_servicedatasource_alias and current_value keys, since
     * Gson's get returns null for a missing key; JSON null values fall back to the defaults below.
     */
    public void populate(Collection<JsonObject> data) {
        for (JsonObject record : data) {
            View item = null;
            if (host instanceof HomeFragment) {
                item = activity.getLayoutInflater().inflate(R.layout.view_trio_list_item2, null);
            } else if (host instanceof PerformanceOverviewFragment || host instanceof PerformanceInventoryFragment) {
                item = activity.getLayoutInflater().inflate(R.layout.view_trio_list_item_performance_overview, null);
            } else {
                item = activity.getLayoutInflater().inflate(R.layout.view_trio_list_item, null);
            }
            TextView key = (TextView) item.findViewById(R.id.txt_key);
            TextView valueBottom = (TextView) item.findViewById(R.id.txt_value_bottom);
            TextView valueRight = (TextView) item.findViewById(R.id.txt_value_right);

            String attribute = "Not Available";
            String value = "0";

            if (!record.get("service_servicedatasource_alias").isJsonNull()) {
                attribute = record.get("service_servicedatasource_alias").getAsString();
            }

            // Labels already ending in ")" get no unit; otherwise alias "Voltage" with unit "V"
            // becomes "Voltage (V)", and a missing, null or blank unit adds nothing.
            if (!attribute.endsWith(")")) {
                attribute += (record.has("service_servicedatasource_unit") && !record.get("service_servicedatasource_unit").isJsonNull()) &&
                        !record.get("service_servicedatasource_unit").getAsString().trim().equals("") ?
                        " (" + record.get("service_servicedatasource_unit").getAsString() + ")" : "";
            }

            if (!record.get("current_value").isJsonNull()) {
                value = record.get("current_value").getAsString();
                // Each &nbsp; entity becomes a line break, splitting the value over lines.
                value = value.replace("&nbsp;", "\n");
            }

            key.setText(attribute);
            // Short entries show the value beside the key, long ones below it
            if ((attribute + value).length() <= 34) {
                // E.g. "Voltage (V)" (11 characters) plus "230" (3) totals 14, so the value goes
                // on the right.
                valueBottom.setVisibility(View.GONE);
                valueRight.setVisibility(View.VISIBLE);
                valueRight.setText(value);
            } else {
                valueRight.setVisibility(View.GONE);
                valueBottom.setVisibility(View.VISIBLE);
                valueBottom.setText(value);
            }

            if (itemClickListener != null)
                item.setOnClickListener(this);

            // Home rows get a 10-pixel blank spacer after them, performance rows a 1-pixel grey
            // rule before them inset 30 pixels each side, and other rows a 2-pixel dashed line
            // after them, on top of the container's own middle dividers.
            if (host instanceof HomeFragment) {
                container.addView(item);
                LinearLayout blankView = new LinearLayout(activity);
                blankView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
                container.addView(blankView);
            } else if (host instanceof PerformanceOverviewFragment || host instanceof PerformanceInventoryFragment) {
                LinearLayout blankView = new LinearLayout(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                lp.setMargins(30, 0, 30, 0);
                blankView.setLayoutParams(lp);
                blankView.setBackgroundColor(Color.parseColor("#949090"));
                container.addView(blankView);
                container.addView(item);

            } else {
                container.addView(item);
                ImageView dashedLine = new ImageView(activity);
                dashedLine.setImageResource(R.drawable.shape_dashed_line);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                dashedLine.setLayoutParams(params);
                dashedLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                container.addView(dashedLine);

            }
        }
        container.invalidate();
    }

    @Override
    public void onClick(View v) {
        // The container's tag holds the child index of the previously clicked row, so only that
        // row is deselected before the new one is marked.
        if (selectable) {
            if (container.getTag() != null)
                container.getChildAt((Integer) container.getTag()).setSelected(false);
            v.setSelected(true);
        }
        // Every item is followed or preceded by a separator view, so halve the child index
        int viewIndex = container.indexOfChild(v);
        // E.g. child 4 is row 2 when rows come first (0, 2, 4), and child 5 is also row 2 when the
        // grey rule comes first (1, 3, 5).
        itemClickListener.onItemClick(v, viewIndex / 2);
        selectedIndex = viewIndex / 2;
        container.setTag(viewIndex);
    }

    public interface OnItemClickListener {
        void onItemClick(View sender, int index);
    }
}
