// Stand-in for the calendarview2 library's CalendarDay, written from the app's callers (TrainingScreen): one day,
// month 0-based as in java.util.Calendar.
package com.ptrstovka.calendarview2;

import java.util.Calendar;
import java.util.Date;

public final class CalendarDay {
    final int year, month, day;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(year, month, day);
    }

    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /** Orders days: yyyy, then the 0-based month, then the day. */
    int key() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && ((CalendarDay) o).key() == key();
    }

    @Override
    public int hashCode() {
        return key();
    }
}
