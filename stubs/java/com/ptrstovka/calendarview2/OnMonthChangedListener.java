// Stand-in for the calendarview2 library's OnMonthChangedListener, written from the app's callers (TrainingScreen).
package com.ptrstovka.calendarview2;

public interface OnMonthChangedListener {
    void onMonthChanged(CalendarView2 widget, CalendarDay date);
}
