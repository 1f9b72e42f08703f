// Stand-in for the calendarview2 library's month calendar view, written from the app's callers (TrainingScreen).
// Shows one month of day cells (each tagged with its CalendarDay) under "<" / ">" controls that step the month,
// marks the days of the selected ranges (green "ON", red "OFF"; the tapped day blue) and reports a tapped day while
// the selection mode is not 0.
package com.ptrstovka.calendarview2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarView2 extends LinearLayout {
    private static final int ON_COLOR = 0xFF2E7D32, OFF_COLOR = 0xFFC62828, SELECTED_COLOR = 0xFF1565C0;

    private final Calendar month = Calendar.getInstance();
    private final TextView title;
    private final LinearLayout weeks;
    private List<Range> ranges = new ArrayList<>();
    private CalendarDay selectedDay;
    private int selectionMode;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    public CalendarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);
        LinearLayout header = row();
        TextView previous = cell("<");
        // Months change only through these '<' and '>' cells; the library's calendar also moves
        // between months by swiping.
        previous.setOnClickListener(v -> stepMonth(-1));
        title = cell("");
        ((LayoutParams) title.getLayoutParams()).weight = 5;
        TextView next = cell(">");
        next.setOnClickListener(v -> stepMonth(1));
        header.addView(previous);
        header.addView(title);
        header.addView(next);
        addView(header);
        LinearLayout dayNames = row();
        String[] names = new DateFormatSymbols().getShortWeekdays();
        // Weeks here always start on Sunday, while the library lets the first day of the week be
        // set.
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            dayNames.addView(cell(names[i]));
        }
        addView(dayNames);
        weeks = new LinearLayout(context);
        weeks.setOrientation(VERTICAL);
        addView(weeks);
        render();
    }

    /** The first day of the month shown. */
    public CalendarDay getCurrentDate() {
        return CalendarDay.from(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
    }

    /** 0 lets no day be tapped and clears the tapped day; any other mode reports taps. */
    public void setSelectionMode(int mode) {
        // Every mode other than 0 acts the same here and keeps one tapped day, while the library
        // treats its single, multiple and range modes differently.
        selectionMode = mode;
        if (mode == 0) {
            selectedDay = null;
        }
        render();
    }

    public void select(List<Range> ranges) {
        this.ranges = new ArrayList<>(ranges);
        render();
    }

    public void invalidateDecorator(CalendarDay day) {
        render();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    private void stepMonth(int step) {
        month.add(Calendar.MONTH, step);
        render();
        if (monthListener != null) {
            monthListener.onMonthChanged(this, getCurrentDate());
        }
    }

    private void onDayTapped(CalendarDay day) {
        if (selectionMode == 0) {
            return;
        }
        selectedDay = day;
        render();
        if (dateListener != null) {
            dateListener.onDateSelected(this, day, true);
        }
    }

    private void render() {
        title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
        weeks.removeAllViews();
        int blanks = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout week = null;
        for (int i = 0; i < (blanks + days + 6) / 7 * 7; i++) {
            if (i % 7 == 0) {
                week = row();
                weeks.addView(week);
            }
            int dayOfMonth = i - blanks + 1;
            if (dayOfMonth < 1 || dayOfMonth > days) {
                week.addView(cell(""));
                continue;
            }
            final CalendarDay day = CalendarDay.from(month.get(Calendar.YEAR), month.get(Calendar.MONTH), dayOfMonth);
            TextView cell = cell(String.valueOf(dayOfMonth));
            cell.setTag(day);
            int color = day.equals(selectedDay) ? SELECTED_COLOR : rangeColor(day);
            if (color != 0) {
                cell.setBackgroundColor(color);
                cell.setTextColor(Color.WHITE);
            }
            cell.setOnClickListener(v -> onDayTapped(day));
            week.addView(cell);
        }
    }

    private int rangeColor(CalendarDay day) {
        for (Range range : ranges) {
            if (range.contains(day)) {
                return "OFF".equals(range.tag) ? OFF_COLOR : ON_COLOR;
            }
        }
        return 0;
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(String text) {
        TextView cell = new TextView(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return cell;
    }
}
