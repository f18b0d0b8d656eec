/*
 * Every radio click or calendar selection updates filter or the custom days and then calls show(),
 * which redraws all choices from the current clock through range(). onCreate takes its starting
 * choice from the FILTER extra and its title from TITLE. Submit computes range(filter) again, so
 * FROM and TO are taken at the moment of submission, not at the last redraw.
 */
package in.alnovo.rangepicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.c;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.g;

import in.alnovo.rangepicker.RangePickerResources.IdRes;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Lets the user pick the time range of the data shown: one of the last hours, today, yesterday or a custom range
 * of days on a calendar. Returns FROM and TO (Calendar) and the chosen FILTER.
 */
public class TimePicker extends c implements View.OnClickListener, MaterialCalendarView.OnRangeSelectedListener {

    /**
     * Each constant bundles its radio button id, the ids of its from and to labels, and the hours
     * subtracted from now; hours is read only for the four hour choices, because range() handles
     * the zero-hour ones in their own branches.
     */
    public enum Filter implements Serializable {
        YESTERDAY(IdRes.radio_yesterday, IdRes.txt_from_yesterday, IdRes.txt_to_yesterday, 0),
        TODAY(IdRes.radio_today, IdRes.txt_from_today, IdRes.txt_to_today, 0),
        ONE_HOUR(IdRes.radio_1_hour, IdRes.txt_from_1_hour, IdRes.txt_to_1_hour, 1),
        SIX_HOURS(IdRes.radio_6_hours, IdRes.txt_from_6_hours, IdRes.txt_to_6_hours, 6),
        TWELVE_HOURS(IdRes.radio_12_hours, IdRes.txt_from_12_hours, IdRes.txt_to_12_hours, 12),
        TWENTY_FOUR_HOURS(IdRes.radio_24_hours, IdRes.txt_from_24_hours, IdRes.txt_to_24_hours, 24),
        CUSTOM(IdRes.radio_custom, IdRes.txt_from_custom, IdRes.txt_to_custom, 0);

        final int radio, from, to, hours;

        Filter(int radio, int from, int to, int hours) {
            this.radio = radio;
            this.from = from;
            this.to = to;
            this.hours = hours;
        }
    }

    private final SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm");
    private Filter filter;
    /**
     * Preset with g.a() so that range(CUSTOM) has values to clone before the user has picked any
     * days.
     */
    private Calendar customFirst = g.a(), customLast = g.a();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RangePickerResources.LayoutRes.activity_time_picker);
        setTitle(getIntent().getStringExtra("TITLE"));
        a((Toolbar) findViewById(IdRes.toolbar));
        g().a(true);
        g().b(RangePickerResources.DrawableRes.ic_arrow_back_white_24dp);
        filter = (Filter) getIntent().getSerializableExtra("FILTER");
        for (Filter choice : Filter.values())
            findViewById(choice.radio).setOnClickListener(this);
        ((MaterialCalendarView) findViewById(IdRes.calendar)).setOnRangeSelectedListener(this);
        show();
    }

    @Override
    public void onClick(View view) {
        // An id matching no choice leaves filter as it was; show() still runs.
        for (Filter choice : Filter.values())
            if (choice.radio == view.getId())
                filter = choice;
        show();
    }

    @Override
    public void onRangeSelected(MaterialCalendarView widget, Calendar first, Calendar last) {
        customFirst = first;
        customLast = last;
        show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(RangePickerResources.MenuRes.module_menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == IdRes.action_submit) {
            Calendar[] range = range(filter);
            // Calendar is Serializable, so both ends travel as extras; the back branch below
            // finishes without setResult, which leaves the caller with RESULT_CANCELED.
            setResult(RESULT_OK, new Intent().putExtra("FROM", range[0]).putExtra("TO", range[1])
                    .putExtra("FILTER", filter));
            finish();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*Marks the chosen filter, writes every choice's range and shows the calendar for a custom range*/
    private void show() {
        for (Filter choice : Filter.values()) {
            ((RadioButton) findViewById(choice.radio)).setChecked(choice == filter);
            // Every choice's labels are refreshed, not only the chosen one, so all shown ranges
            // move with the clock on each call.
            Calendar[] range = range(choice);
            ((TextView) findViewById(choice.from)).setText(format.format(range[0].getTime()));
            ((TextView) findViewById(choice.to)).setText(format.format(range[1].getTime()));
        }
        findViewById(IdRes.layout_custom).setVisibility(filter == Filter.CUSTOM ? View.VISIBLE : View.GONE);
    }

    /*Returns the range {from, to} of a filter; whole days run from 00:00 to 23:59:59.999*/
    private Calendar[] range(Filter choice) {
        // from starts as a clone so that subtracting hours from it leaves to at the current time,
        // e.g. SIX_HOURS at 14:30 gives 08:30 to 14:30.
        Calendar to = Calendar.getInstance(), from = (Calendar) to.clone();
        if (choice == Filter.CUSTOM) {
            // Cloning keeps the stored days intact; adding to customLast itself would push the end
            // a further day on every redraw.
            from = (Calendar) customFirst.clone();
            to = (Calendar) customLast.clone();
            // Moves the end to one millisecond before the next day, e.g. a last day at 5 Mar 00:00
            // gives 5 Mar 23:59:59.999, which the format prints as 23:59.
            to.add(Calendar.DATE, 1);
            to.add(Calendar.MILLISECOND, -1);
        } else if (choice == Filter.TODAY) {
            from = g.a();
        } else if (choice == Filter.YESTERDAY) {
            // YESTERDAY spans from one day before g.a() to one millisecond before it.
            from = g.a();
            from.add(Calendar.DATE, -1);
            to = g.a();
            to.add(Calendar.MILLISECOND, -1);
        } else {
            from.add(Calendar.HOUR_OF_DAY, -choice.hours);
        }
        return new Calendar[]{from, to};
    }
}
