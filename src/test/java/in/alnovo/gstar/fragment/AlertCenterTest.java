/*
 * Checks the alert center screen: its tab per device type, how a row shows an alert, paging as the
 * list scrolls, search by device alias, and that tapping a row opens the device's performance
 * page. Screens are opened through the base class. Their data come from replies that editReplies
 * can rewrite by URL pattern before the screen loads.
 */
package in.alnovo.gstar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;

import in.alnovo.gstar.R;

public class AlertCenterTest extends ScreenTest {

    @Test
    public void alertCenterListsTheAlertsAndOpensTheDevice() {
        AlertTabsFragment tabs = open(R.string.scr_alrt, AlertTabsFragment.class);
        DeviceAlertListFragment all = tab(tabs, 0);
        // The first page of ten rows must arrive before any row is inspected.
        waitForRows(all, 10);
        assertEquals(Arrays.asList("ALL", "Gateway", "Smart Meter", "Street Light"), texts(tabs.tabLayout));
        // Polled rather than checked at once, as the item may turn visible only after the rows
        // arrive.
        waitFor("the search icon", () -> activity.toolbar.getMenu().findItem(R.id.action_search).isVisible());

        View row = all.listView.getChildAt(0);
        assertEquals("Oakland Gateway 02", text(row, R.id.txt_title));
        assertEquals("1. System", text(row, R.id.txt_service));
        assertEquals("2. CPU Load", text(row, R.id.txt_data_source));
        assertEquals("99", text(row, R.id.txt_heading));
        assertEquals("CRITICAL", text(row, R.id.txt_heading_tag));
        // A critical alert fills the value badge's background with this red.
        assertEquals(Color.parseColor("#e33030"), ((GradientDrawable) row.findViewById(R.id.txt_heading).getBackground()).getColor().getDefaultColor());
        // Day and time are checked by shape only, since their values depend on the time zone; the
        // time is in lower-case am/pm.
        assertTrue(text(row, R.id.txt_day).matches("\\d\\d \\w{3}, \\d\\d"));
        assertTrue(text(row, R.id.txt_time).matches("\\d\\d:\\d\\d [ap]m"));

        all.listView.performItemClick(row, 0, 0);
        waitFor("the device's page", () -> shown() instanceof PerformanceDashboardFragment);
        // The click passes the alert's device id to the opened page under "device_id".
        assertEquals("GW-OAK-02", shown().j().getString("device_id"));
    }

    @Test
    public void anAlertWithoutADeviceAliasOpensTheDevice() throws Exception {
        // Swapping the alias for JSON null blanks the title; the row must still render, filter and
        // open its device.
        editReplies(".*/alert/.*", reply -> reply.replace("\"Oakland Gateway 02\"", "null"));
        DeviceAlertListFragment all = tab(open(R.string.scr_alrt, AlertTabsFragment.class), 0);
        waitForRows(all, 10);
        waitFor("the first row", () -> all.listView.getChildCount() > 0 && all.listView.getChildAt(0).findViewById(R.id.txt_title) != null);
        assertEquals("", text(all.listView.getChildAt(0), R.id.txt_title));
        // Counted from the loaded items, so the expected filter result follows the reply data. A
        // null alias prints as "null" and never matches.
        long oakland = all.adapter.getAllItems().stream().filter(alert -> alert.get("device_alias").toString().contains("Oakland")).count();
        waitFor("the search icon", () -> activity.toolbar.getMenu().findItem(R.id.action_search).isVisible());
        SearchView search = (SearchView) activity.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        search.setQuery("oakland", false);
        // The lower-case query matches aliases containing "Oakland", so the filter ignores case.
        waitForRows(all, (int) oakland);
        search.setQuery("", false);
        waitForRows(all, 10);
        all.listView.performItemClick(all.listView.getChildAt(0), 0, 0);
        waitFor("the device's page", () -> shown() instanceof PerformanceDashboardFragment);
        assertEquals("GW-OAK-02", shown().j().getString("device_id"));
    }

    @Test
    public void eachTabPagesItsAlertsUntilAnEmptyPage() {
        AlertTabsFragment tabs = open(R.string.scr_alrt, AlertTabsFragment.class);
        DeviceAlertListFragment all = tab(tabs, 0);
        waitForRows(all, 10);
        scrollToEnd(all);
        // Ten rows from the first page and one from the next; the following empty page ends
        // paging.
        assertEquals(11, all.adapter.getCount());
        // Items arrive newest first: each check_timestamp is no later than the one before it.
        for (int i = 1; i < 11; i++)
            assertTrue(all.adapter.getItemAt(i - 1).get("check_timestamp").getAsLong() >= all.adapter.getItemAt(i).get("check_timestamp").getAsLong());

        DeviceAlertListFragment lights = tab(tabs, 3);
        waitForRows(lights, 3);
        scrollToEnd(lights);
        assertEquals(3, lights.adapter.getCount());
        for (int i = 0; i < 3; i++)
            assertTrue(lights.adapter.getItemAt(i).get("device_id").getAsString().startsWith("SL-"));
    }

    @Test
    public void searchFiltersTheLoadedAlertsByDeviceAlias() throws Exception {
        /* the page after the gateways' alerts is only the count marker */
        editReplies(".*device_type=1&limit=10&offset=5&.*", reply -> "{\"valid\":true,\"object\":[{\"all_count\":5}]}");
        AlertTabsFragment tabs = open(R.string.scr_alrt, AlertTabsFragment.class);
        DeviceAlertListFragment gateways = tab(tabs, 1);
        waitForRows(gateways, 5);
        // The scroll asks for the next page, whose rewritten reply adds no rows, so the tab stays
        // at five.
        scrollToEnd(gateways);

        MenuItem search = activity.toolbar.getMenu().findItem(R.id.action_search);
        assertTrue(search.isVisible());
        SearchView view = (SearchView) search.getActionView();
        view.setIconified(false);
        view.setQuery("oakland", false);
        // Search filters only the rows already loaded; three of the five gateways match.
        waitForRows(gateways, 3);
        for (int i = 0; i < 3; i++)
            assertTrue(gateways.adapter.getItemAt(i).get("device_alias").getAsString().startsWith("Oakland Gateway"));
        view.setQuery("", false);
        // Clearing the query brings back all five loaded rows.
        waitForRows(gateways, 5);
    }
}
