/*
 * Checks the live device list screen: each row's name, status dot colour and labelled details,
 * paging to the end, search by alias, and that tapping a row opens the device's page. That page
 * receives the whole device as a JSON string rather than only its id.
 */
package in.alnovo.gstar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

import in.alnovo.gstar.R;

public class AssetLiveTest extends ScreenTest {

    /**
     * True when the name's left drawable carries this colour as an SRC_ATOP filter. It relies on
     * PorterDuffColorFilter equality comparing both colour and mode.
     */
    private static boolean dot(View row, String colour) {
        return new PorterDuffColorFilter(Color.parseColor(colour), PorterDuff.Mode.SRC_ATOP)
                .equals(((TextView) row.findViewById(R.id.txt_key)).getCompoundDrawables()[0].getColorFilter());
    }

    @Test
    public void assetLiveListsTheDevicesAndOpensTheDevice() {
        DeviceTabsFragment tabs = open(R.string.scr_repo, DeviceTabsFragment.class);
        DeviceLiveListFragment all = tab(tabs, 0);
        waitForRows(all, 10);
        assertEquals(Arrays.asList("ALL", "Gateway", "Smart Meter", "Street Light"), texts(tabs.tabLayout));

        View row = all.listView.getChildAt(0);
        assertEquals("Broadway Light 101", text(row, R.id.txt_key));
        assertTrue(dot(row, "#06c763"));
        assertEquals("Age: 28 DAYS", text(row, R.id.txt_mac));
        assertEquals("Model Name: SL-LED", text(row, R.id.txt_ip));
        assertEquals("Location: Oakland, United States", text(row, R.id.txt_address));
        // A day of one or more digits, a three-letter month, a four-digit year, exactly four
        // spaces, then hour, minutes and AM or PM.
        assertTrue(text(row, R.id.txt_date).matches("\\d+ \\w{3} \\d{4} {4}\\d+:\\d\\d [AP]M"));

        all.listView.performItemClick(row, 0, 0);
        waitFor("the device's page", () -> shown() instanceof PerformanceDashboardFragment);
        // The device arrives serialised under "device", so the test looks for its id as a quoted
        // JSON string.
        assertTrue(shown().j().getString("device").contains("\"SL-OAK-101\""));
    }

    @Test
    public void theListPagesUntilAnEmptyPage() {
        DeviceTabsFragment tabs = open(R.string.scr_repo, DeviceTabsFragment.class);
        DeviceLiveListFragment all = tab(tabs, 0);
        waitForRows(all, 10);
        scrollToEnd(all);
        // Ten rows from the first page and two from the second; the empty page after them stops
        // paging.
        assertEquals(12, all.adapter.getCount());
        assertEquals("San Jose Gateway", all.adapter.getItemAt(10).get("device_device_alias").getAsString());
        assertEquals("SFO Gateway 01", all.adapter.getItemAt(11).get("device_device_alias").getAsString());
    }

    @Test
    public void statusDotsAndTheFilterByAlias() {
        DeviceTabsFragment tabs = open(R.string.scr_repo, DeviceTabsFragment.class);
        DeviceLiveListFragment meters = tab(tabs, 2);
        waitForRows(meters, 5);
        // One expected dot colour per meter row, in list order.
        String[] colours = {"#b0b8b5", "#06c763", "#06c763", "#e33030", "#b0b8b5"};
        for (int i = 0; i < 5; i++)
            assertTrue(meters.adapter.getItemAt(i) + "", dot(meters.adapter.getView(i, null, meters.listView), colours[i]));

        SearchView search = (SearchView) activity.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        // The upper-case query still matches "Harbor Meter" aliases, so the filter ignores case.
        search.setQuery("HARBOR", false);
        waitForRows(meters, 2);
        assertEquals("Harbor Meter 11", meters.adapter.getItemAt(0).get("device_device_alias").getAsString());
        assertEquals("Harbor Meter 12", meters.adapter.getItemAt(1).get("device_device_alias").getAsString());
    }
}
