// Stand-in for the calendarview2 library's Range, written from the app's callers (TrainingScreen): the days from one
// CalendarDay to another, both included, with a tag ("ON" or "OFF").
package com.ptrstovka.calendarview2;

public final class Range {
    final CalendarDay from, to;
    final String tag;

    private Range(CalendarDay from, CalendarDay to, String tag) {
        this.from = from;
        this.to = to;
        this.tag = tag;
    }

    public static Range range(CalendarDay from, CalendarDay to, String tag) {
        return new Range(from, to, tag);
    }

    boolean contains(CalendarDay day) {
        return Math.min(from.key(), to.key()) <= day.key() && day.key() <= Math.max(from.key(), to.key());
    }
}
