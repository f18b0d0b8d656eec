/*
 * Robolectric tests of the inventory screen, a pager whose five tabs are each an
 * InventoryListFragment picked with ScreenTest.tab. They check the ALL tab's rows, where IP and
 * MAC are shown or hidden per device, and its growth to the end by scrolling. They also check the
 * maintenance tab's rows, the retired tab's empty message, and search by alias on the active tab.
 */
package in.alnovo.gstar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.SearchView;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;

import in.alnovo.gstar.R;

public class InventoryTest extends ScreenTest {

    @Test
    public void inventoryListsTheDevicesOfEachStatus() {
        InventoryPagerFragment tabs = open(R.string.scr_inve, InventoryPagerFragment.class);
        InventoryListFragment all = tab(tabs, 0);
        waitForRows(all, 10);
        assertEquals(Arrays.asList("ALL", "Active", "In Stock", "Maintenance", "Retired"), texts(tabs.tabLayout));

        View row = all.listView.getChildAt(0);
        assertEquals("Oakland Harbor", text(row, R.id.txtOrganisation));
        assertEquals("Broadway Light 101", text(row, R.id.txt_key));
        assertEquals("Lumina SL-LED Street Light", text(row, R.id.txtDetails));
        assertEquals("A8:40:41:00:01:01", text(row, R.id.txt_mac));
        assertEquals(View.GONE, row.findViewById(R.id.txt_ip).getVisibility());
        // getView with a null convertView builds a fresh row for position 2, so rows that are not
        // laid out can be checked as well.
        row = all.adapter.getView(2, null, all.listView);
        assertEquals("Depot Meter 21", text(row, R.id.txt_key));
        assertEquals("10.40.2.21", text(row, R.id.txt_ip));
        assertEquals(View.VISIBLE, row.findViewById(R.id.txt_ip).getVisibility());
        row = all.adapter.getView(7, null, all.listView);
        assertEquals("Lab Meter 01", text(row, R.id.txt_key));
        assertEquals(View.GONE, row.findViewById(R.id.txt_mac).getVisibility());
        // The first wait saw 10 rows, and scrolling to the end must bring the total to 12.
        scrollToEnd(all);
        assertEquals(12, all.adapter.getCount());

        InventoryListFragment maintenance = tab(tabs, 3);
        waitForRows(maintenance, 2);
        assertEquals("Capitol Meter 31", maintenance.adapter.getItemAt(0).get("device_device_alias").getAsString());
        assertEquals("First St Light 202", maintenance.adapter.getItemAt(1).get("device_device_alias").getAsString());
    }

    @Test
    public void anEmptyStatusShowsTheEmptyMessage() {
        InventoryPagerFragment tabs = open(R.string.scr_inve, InventoryPagerFragment.class);
        InventoryListFragment retired = tab(tabs, 4);
        waitFor("the empty message", () -> retired.u().findViewById(R.id.layout_alert).isShown());
        assertEquals(Arrays.asList("No records yet", "No data available"), texts(retired.u()));
        // An empty tab keeps no footer and hides the search action.
        assertEquals(0, retired.listView.getFooterViewsCount());
        assertFalse(activity.toolbar.getMenu().findItem(R.id.action_search).isVisible());
    }

    @Test
    public void searchFiltersTheDevicesByAlias() {
        InventoryPagerFragment tabs = open(R.string.scr_inve, InventoryPagerFragment.class);
        InventoryListFragment active = tab(tabs, 1);
        waitForRows(active, 9);
        SearchView search = (SearchView) activity.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Opening the search view and setting "light" without submitting must cut the active tab
        // from 9 rows to 2. Aliases with a capital "Light" must match the lowercase query.
        search.setIconified(false);
        search.setQuery("light", false);
        waitForRows(active, 2);
        assertEquals("Broadway Light 101", active.adapter.getItemAt(0).get("device_device_alias").getAsString());
        assertEquals("First St Light 201", active.adapter.getItemAt(1).get("device_device_alias").getAsString());
    }
}
