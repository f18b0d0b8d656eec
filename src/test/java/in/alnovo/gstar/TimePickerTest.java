/*
 * Exercises the time range picker on its own and as started from the dashboard's filter menu item.
 * The dashboard sends the current choice in the "FILTER" extra. On submit the picker returns
 * "FILTER", "FROM" and "TO". Feeding that result back to the dashboard stores the range in
 * preferences, sets the toolbar subtitle and reloads the tiles, and the tests poll until the tiles
 * show the new data.
 */
package in.alnovo.gstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.alnovo.gstar.fragment.HomeFragment;
import in.alnovo.rangepicker.RangePickerResources.IdRes;
import in.alnovo.rangepicker.TimePicker;
import in.alnovo.rangepicker.TimePicker.Filter;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.List;

public class TimePickerTest extends AppTest {
    /**
     * Milliseconds in an hour and in a day; DAY is 86,400,000.
     */
    private static final long HOUR = 3600000, DAY = 24 * HOUR;

    /**
     * Clicking the filter item makes the host start the picker. The started intent is returned so
     * the test can build the picker from it and later hand the result back against the same
     * request.
     */
    private Intent open(HomeFragment home) {
        shadowOf(home.m()).clickMenuItem(R.id.action_filter);
        return nextStarted();
    }

    /**
     * A submit must finish the picker with RESULT_OK; the intent returned is the one the picker
     * set as its result.
     */
    private static Intent submit(TimePicker picker) {
        shadowOf(picker).clickMenuItem(IdRes.action_submit);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    /**
     * FROM and TO travel as serialized Calendar objects, not as longs.
     */
    private static long millis(Intent result, String name) {
        return ((Calendar) result.getSerializableExtra(name)).getTimeInMillis();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedRangeIsStoredShownAndReloadsEveryTile() {
        HomeFragment home = DashboardTest.dashboard(this);
        Intent request = open(home);
        // The dashboard opens with six hours as its current filter.
        assertEquals(Filter.SIX_HOURS, request.getSerializableExtra("FILTER"));
        TimePicker picker = Robolectric.buildActivity(TimePicker.class, request).setup().get();
        assertEquals("Data Filter", picker.getTitle().toString());
        assertTrue(((RadioButton) picker.findViewById(IdRes.radio_6_hours)).isChecked());

        picker.findViewById(IdRes.radio_1_hour).performClick();
        assertTrue(((RadioButton) picker.findViewById(IdRes.radio_1_hour)).isChecked());
        assertFalse(((RadioButton) picker.findViewById(IdRes.radio_6_hours)).isChecked());
        Intent result = submit(picker);
        assertEquals(Filter.ONE_HOUR, result.getSerializableExtra("FILTER"));
        // The one-hour choice yields TO minus FROM of exactly 3,600,000 ms.
        assertEquals(HOUR, millis(result, "TO") - millis(result, "FROM"));

        // Delivers the result as if the picker had returned to the dashboard, which starts the
        // reload.
        shadowOf(home.m()).receiveResult(request, Activity.RESULT_OK, result);
        View root = home.u();
        waitFor("the last hour", () -> DashboardTest.loaded(root)
                && texts(root.findViewById(R.id.layout_worst_devices)).equals(List.of("Oakland Gateway 02", "3", "Harbor Meter 12", "2", "Harbor Meter 11", "1")));
        assertEquals(List.of("Missing Heartbeat", "Gateway", "3", "Smart Meter", "3"), texts(root.findViewById(R.id.tileHeartbeat)));
        // The stored start is cut to whole seconds, for example 1,234,567 becomes 1,234,000. The
        // stored end keeps its milliseconds.
        assertEquals(millis(result, "FROM") / 1000 * 1000, prefs().getLong("from", 0));
        assertEquals(millis(result, "TO"), prefs().getLong("to", 0));
        SimpleDateFormat format = new SimpleDateFormat(app.getString(R.string.toolbar_format));
        // The subtitle is both ends in the app's toolbar format, joined by an arrow and
        // upper-cased.
        assertEquals((format.format(millis(result, "FROM")) + " → " + format.format(millis(result, "TO"))).toUpperCase(),
                DashboardTest.subtitle(home));

        // Reopening sends the last submitted choice, so the selection carries over between
        // openings.
        assertEquals(Filter.ONE_HOUR, open(home).getSerializableExtra("FILTER"));
    }

    @Test
    public void eachChoiceShowsAndReturnsItsRange() throws Exception {
        // Local midnight today in the system time zone; every fixed expectation below is measured
        // from it.
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        TimePicker picker = Robolectric.buildActivity(TimePicker.class,
                new Intent(app, TimePicker.class).putExtra("FILTER", Filter.TODAY)).setup().get();
        assertTrue(((RadioButton) picker.findViewById(IdRes.radio_today)).isChecked());
        assertEquals(View.GONE, picker.findViewById(IdRes.layout_custom).getVisibility());
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm");
        // Yesterday's labels run from midnight minus a day to one minute before midnight, the last
        // whole minute the format can show.
        assertEquals(format.format(midnight - DAY), text(picker, IdRes.txt_from_yesterday));
        assertEquals(format.format(midnight - 60000), text(picker, IdRes.txt_to_yesterday));
        assertEquals(format.format(midnight), text(picker, IdRes.txt_from_today));
        int[][] hours = {{IdRes.txt_from_1_hour, IdRes.txt_to_1_hour, 1}, {IdRes.txt_from_6_hours, IdRes.txt_to_6_hours, 6},
                {IdRes.txt_from_12_hours, IdRes.txt_to_12_hours, 12}, {IdRes.txt_from_24_hours, IdRes.txt_to_24_hours, 24}};
        // Each rolling choice's two labels, parsed back, must be exactly its hours apart; for six
        // hours that is 6 × 3,600,000 = 21,600,000 ms.
        for (int[] h : hours)
            assertEquals(h[2] * HOUR, format.parse(text(picker, h[1])).getTime() - format.parse(text(picker, h[0])).getTime());

        int[] radios = {IdRes.radio_yesterday, IdRes.radio_today, IdRes.radio_1_hour, IdRes.radio_6_hours,
                IdRes.radio_12_hours, IdRes.radio_24_hours, IdRes.radio_custom};
        // Each pair is {from, to}. A to of 0 means the range ends now; a negative from is then an
        // offset from that end, otherwise an absolute time. For six hours, from must equal to −
        // 21,600,000. Custom with no dates picked spans today, midnight to one millisecond before
        // the next midnight.
        long[][] expected = {{midnight - DAY, midnight - 1}, {midnight, 0}, {-HOUR, 0}, {-6 * HOUR, 0}, {-12 * HOUR, 0},
                {-DAY, 0}, {midnight, midnight + DAY - 1}};
        for (int i = 0; i < radios.length; i++) {
            picker.findViewById(radios[i]).performClick();
            // Read before submitting, so a range ending now can be bounded between this time and
            // the time after the submit.
            long before = System.currentTimeMillis();
            Intent result = submit(picker);
            long from = millis(result, "FROM"), to = millis(result, "TO");
            // The radios are listed in the order of Filter's constants, so index i names the same
            // choice in both.
            assertEquals(Filter.values()[i], result.getSerializableExtra("FILTER"));
            if (expected[i][1] == 0) {
                assertTrue(to >= before && to <= System.currentTimeMillis());
                assertEquals(expected[i][0] < 0 ? to + expected[i][0] : expected[i][0], from);
            } else {
                assertEquals(expected[i][0], from);
                assertEquals(expected[i][1], to);
            }
        }
        // Custom was clicked last, so its date panel is now shown; it was hidden while today was
        // selected.
        assertEquals(View.VISIBLE, picker.findViewById(IdRes.layout_custom).getVisibility());
    }

    @Test
    public void customRangeFromTheCalendarReloadsAndEmptyTilesHide() {
        HomeFragment home = DashboardTest.dashboard(this);
        Intent request = open(home);
        TimePicker picker = Robolectric.buildActivity(TimePicker.class, request).setup().get();
        picker.findViewById(IdRes.radio_custom).performClick();
        ViewGroup calendar = picker.findViewById(IdRes.calendar);
        ((ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();
        // Picking 3 then 5 spans from the start of the 3rd to the last millisecond of the 5th.
        // That is three days, so to = from + 3 × 86,400,000 − 1.
        day(calendar, "3").performClick();
        day(calendar, "5").performClick();
        LocalDate first = LocalDate.now().minusMonths(1).withDayOfMonth(3);
        long from = first.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), to = from + 3 * DAY - 1;
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm");
        assertEquals(format.format(from), text(picker, IdRes.txt_from_custom));
        assertEquals(format.format(to), text(picker, IdRes.txt_to_custom));
        Intent result = submit(picker);
        assertEquals(Filter.CUSTOM, result.getSerializableExtra("FILTER"));
        assertEquals(from, millis(result, "FROM"));
        assertEquals(to, millis(result, "TO"));

        shadowOf(home.m()).receiveResult(request, Activity.RESULT_OK, result);
        View root = home.u();
        // Waits until loading ends and the tabular tile is hidden; the other tiles' visibility is
        // only checked after that.
        waitFor("the empty tiles to hide", () -> DashboardTest.loaded(root) && !root.findViewById(R.id.tile_tabular_data).isShown());
        for (int tile : new int[]{R.id.tile_line_chart, R.id.tileProgressChart, R.id.tileHeartbeat})
            assertEquals(View.GONE, root.findViewById(tile).getVisibility());
        assertTrue(root.findViewById(R.id.tileCircleChart).isShown());
        assertTrue(root.findViewById(R.id.tileActiveUser).isShown());
        assertEquals(View.GONE, root.findViewById(R.id.layout_alert).getVisibility());
        assertEquals(Filter.CUSTOM, open(home).getSerializableExtra("FILTER"));
    }

    /**
     * Searches from the third child row on, seven cells per row, and returns the first cell whose
     * text is the given day. A later cell with the same number is never reached. The test fails if
     * no cell matches.
     */
    private static View day(ViewGroup calendar, String text) {
        for (int r = 2; r < calendar.getChildCount(); r++)
            for (int c = 0; c < 7; c++) {
                TextView cell = (TextView) ((ViewGroup) calendar.getChildAt(r)).getChildAt(c);
                if (cell.getText().toString().equals(text)) return cell;
            }
        throw new AssertionError("no day " + text);
    }
}
