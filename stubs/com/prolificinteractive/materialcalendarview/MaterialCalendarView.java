/*
 * Stand-in for material-calendarview's MaterialCalendarView: a plain month calendar with previous/next month, week-day
 * labels from the project's own a.b formatter and a grid of days; tapping a first and a last day selects a range.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.a.b;

import java.util.Calendar;

public class MaterialCalendarView extends LinearLayout implements View.OnClickListener {

    public interface OnRangeSelectedListener {
        void onRangeSelected(MaterialCalendarView widget, Calendar first, Calendar last);
    }

    private final Calendar month = g.a();
    private final TextView title;
    private final TextView[] cells = new TextView[42];
    private Calendar first = g.a(), last = g.a();
    private boolean picking;
    private OnRangeSelectedListener listener;

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);
        LinearLayout bar = row();
        cell(bar, "\u2039").setOnClickListener(v -> move(-1));
        title = cell(bar, null);
        ((LayoutParams) title.getLayoutParams()).weight = 5;
        cell(bar, "\u203a").setOnClickListener(v -> move(1));
        b formatter = new b();
        LinearLayout labels = row();
        for (int i = 0; i < 7; i++)
            cell(labels, formatter.a((month.getFirstDayOfWeek() - 1 + i) % 7 + 1));
        for (int i = 0; i < cells.length; i++) {
            cells[i] = cell(i % 7 == 0 ? row() : (LinearLayout) cells[i - 1].getParent(), null);
            cells[i].setOnClickListener(this);
        }
        show();
    }

    public void setOnRangeSelectedListener(OnRangeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        Calendar day = (Calendar) view.getTag();
        if (day == null)
            return;
        if (!picking)
            first = last = day;
        else if (day.before(first))
            first = day;
        else
            last = day;
        picking = !picking;
        show();
        // The listener hears after every tap, the first tap giving a one-day range, and gets the
        // two ends as Calendar copies; the library calls onRangeSelected only once a range is
        // finished, passes a list of CalendarDay, and picks ranges only in its range selection
        // mode.
        if (listener != null)
            listener.onRangeSelected(this, (Calendar) first.clone(), (Calendar) last.clone());
    }

    private void move(int months) {
        month.add(Calendar.MONTH, months);
        show();
    }

    private void show() {
        title.setText(DateFormat.format("MMMM yyyy", month));
        Calendar day = (Calendar) month.clone();
        day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
        for (TextView cell : cells) {
            boolean shown = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            cell.setText(shown ? String.valueOf(day.get(Calendar.DAY_OF_MONTH)) : "");
            cell.setTag(shown ? day.clone() : null);
            cell.setBackgroundColor(shown && !day.before(first) && !day.after(last) ? 0xff80cbc4 : 0);
            day.add(Calendar.DATE, 1);
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(LinearLayout row, CharSequence text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, pad, 0, pad);
        row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }
}
