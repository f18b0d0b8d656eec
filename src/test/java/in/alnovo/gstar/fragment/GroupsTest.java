/*
 * Robolectric tests of the groups screen, opened through ScreenTest.open. assertRows waits until
 * the first row shows the expected first alias, then checks each row's alias, sub-group count,
 * arrow visibility and device count. The first test walks the tree: row colours, expanding a row's
 * details, opening a group's children with the arrow, and going back twice. The second test edits
 * the organisation reply before opening the screen.
 */
package in.alnovo.gstar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import in.alnovo.gstar.R;

public class GroupsTest extends ScreenTest {

    private static int colour(View row) {
        return ((GradientDrawable) row.findViewById(R.id.txt_indicator).getBackground()).getColor().getDefaultColor();
    }

    /**
     * Rows are read with getChildAt, which holds only the rows laid out on screen, so each
     * expected list must fit in the view. Waiting on the first alias tells the new level's rows
     * apart from the previous level's.
     */
    private void assertRows(OrganizationListFragment groups, List<String> aliases, List<String> subGroups, List<String> devices) {
        waitFor("the groups " + aliases, () -> groups.listView.getChildCount() > 0
                && text(groups.listView.getChildAt(0), R.id.txt_alias).equals(aliases.get(0)));
        assertEquals(aliases.size(), groups.adapter.getCount());
        for (int i = 0; i < aliases.size(); i++) {
            View row = groups.listView.getChildAt(i);
            assertEquals(aliases.get(i), text(row, R.id.txt_alias));
            assertEquals(subGroups.get(i), text(row, R.id.txt_sub_organization_value));
            // The arrow must be hidden exactly when the sub-group count reads "0".
            assertEquals(subGroups.get(i).equals("0") ? View.GONE : View.VISIBLE, row.findViewById(R.id.arroe_view).getVisibility());
            assertEquals(devices.get(i), text(row, R.id.txt_users_value));
        }
    }

    @Test
    public void groupsShowTheTreeUnderTheRootOrganisation() {
        OrganizationListFragment groups = open(R.string.scr_grps, OrganizationListFragment.class);
        waitFor("the header", () -> groups.companyTitle.isShown());
        assertEquals("ExampleCorp", groups.companyTitle.getText().toString());
        assertRows(groups, Arrays.asList("South Region", "North Region"), Arrays.asList("1", "2"), Arrays.asList("4", "7"));

        View north = groups.listView.getChildAt(1);
        assertEquals(Color.parseColor("#f28c28"), colour(groups.listView.getChildAt(0)));
        assertEquals(Color.parseColor("#06c763"), colour(north));
        // The details stay GONE until the row layout is clicked.
        assertEquals(View.GONE, north.findViewById(R.id.group_details_layout).getVisibility());
        north.findViewById(R.id.group_row_layout).performClick();
        assertTrue(north.findViewById(R.id.group_details_layout).isShown());
        assertEquals("Sacramento, California, United States", text(north, R.id.txt_location));
        assertEquals("Bay Area and Sacramento", text(north, R.id.txt_description));

        north.findViewById(R.id.arroe_view).performClick();
        assertRows(groups, Arrays.asList("SFO Airport", "Oakland Harbor"), Arrays.asList("0", "0"), Arrays.asList("1", "5"));

        // The first back returns to the top level, and the second leaves the screen for
        // HomeFragment.
        activity.onBackPressed();
        assertRows(groups, Arrays.asList("South Region", "North Region"), Arrays.asList("1", "2"), Arrays.asList("4", "7"));
        activity.onBackPressed();
        waitFor("the dashboard", () -> activity.f().a(R.id.fragment_container) instanceof HomeFragment);
    }

    @Test
    public void branchesOnlyShowTheirOwnGroupsAndAGroupWithoutAPathIsPassedOver() throws Exception {
        // In every matching reply, the "/north/airport" path becomes "/northeast/airport", and an
        // entry holding only the alias "Lab" is put first in the object array.
        editReplies(".*/organization/get/all\\?.*", reply -> reply.replace("/north/airport", "/northeast/airport")
                .replace("\"object\":[", "\"object\":[{\"organization_organization_alias\":\"Lab\"},"));
        OrganizationListFragment groups = open(R.string.scr_grps, OrganizationListFragment.class);
        waitFor("the header", () -> groups.companyTitle.isShown());
        // North Region then counts one sub-group and lists only Oakland Harbor. Its device count
        // stays 7, and Lab appears nowhere.
        assertRows(groups, Arrays.asList("South Region", "North Region"), Arrays.asList("1", "1"), Arrays.asList("4", "7"));
        groups.listView.getChildAt(1).findViewById(R.id.arroe_view).performClick();
        assertRows(groups, Arrays.asList("Oakland Harbor"), Arrays.asList("0"), Arrays.asList("5"));
    }
}
