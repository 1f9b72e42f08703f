// Stand-in for the calendarview2 library's OnDateSelectedListener, written from the app's callers (TrainingScreen).
package com.ptrstovka.calendarview2;

public interface OnDateSelectedListener {
    void onDateSelected(CalendarView2 widget, CalendarDay date, boolean selected);
}
