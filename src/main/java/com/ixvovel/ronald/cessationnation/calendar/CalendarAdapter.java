/*
 * Supplies the grid cells for one month of the quit log and tints each day found in the smoke-free
 * list. refreshDays rebuilds the labels from the shared Calendar. getView formats each day with
 * CalendarFragment.DATE_FORMAT_STRING and looks it up in smokeFreeDays, which addItem can extend.
 */
package com.ixvovel.ronald.cessationnation.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvovel.ronald.cessationnation.CalendarFragment;
import com.ixvovel.ronald.cessationnation.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Grid cells of the month held in the Calendar it is handed, in weeks from Sunday: blanks up to the
 * month's first weekday, then one cell per day. The caller moves that same Calendar and then calls refreshDays().
 */
public class CalendarAdapter extends BaseAdapter {
    private Context context;
    private Calendar month;
    private ArrayList<String> smokeFreeDays;
    /**
     * Cell labels: "" for a leading blank, otherwise the day number as text.
     */
    private ArrayList<String> days = new ArrayList<String>();

    public CalendarAdapter(Context context, Calendar month, ArrayList<String> smokeFreeDays) {
        this.context = context;
        this.month = month;
        this.smokeFreeDays = smokeFreeDays;
        refreshDays();
    }

    public void refreshDays() {
        days.clear();
        // Cloned so setting the 1st leaves the caller's Calendar on its own day.
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // One blank per weekday before the 1st: a month starting on Wednesday (4) gets blanks for
        // Sunday (1) to Tuesday (3), 3 in all.
        for (int i = Calendar.SUNDAY; i < first.get(Calendar.DAY_OF_WEEK); i++) {
            days.add("");
        }
        // The month's own length, 28 to 31 cells, so the grid ends on the last day rather than
        // filling out the week.
        for (int d = 1; d <= first.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            days.add(String.valueOf(d));
        }
    }

    /**
     * Matches the exact formatted string, so stored keys must use DATE_FORMAT_STRING.
     */
    public boolean containsItem(String day) {
        return smokeFreeDays.contains(day);
    }

    public void addItem(String day) {
        smokeFreeDays.add(day);
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell; the text and background are both set below, so nothing from its
        // last use shows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
        }
        TextView date = (TextView) convertView.findViewById(R.id.date);
        String day = days.get(position);
        date.setText(day);

        boolean smokeFree = false;
        // Blank cells are never smoke-free and skip parseInt, which would throw on "".
        if (!day.equals("")) {
            Calendar c = (Calendar) month.clone();
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            smokeFree = containsItem(DateFormat.format(CalendarFragment.DATE_FORMAT_STRING, c).toString());
        }
        // Smoke-free days get the green 0xff1cac78 that CalendarTest checks for; all other cells
        // are cleared to transparent.
        convertView.setBackgroundColor(smokeFree ? Color.parseColor("#1cac78") : Color.TRANSPARENT);
        return convertView;
    }
}
