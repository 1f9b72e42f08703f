/*
 * Static helpers that parse, reformat and compare dates held as strings or Date values, using
 * SimpleDateFormat and Calendar in the device's default time zone and locale. Most methods that
 * take a string first try the month-first pattern "MM/dd/yyyy hh:mm:ss a" and, on a
 * ParseException, retry the same pattern without the AM/PM marker. When both attempts fail they
 * print the stack trace and return an empty string, zero or false rather than throwing. Integer
 * date keys are packed as year * 10000 + month * 100 + day. Nothing is shared between methods: any
 * formatter or calendar is created inside the call that uses it, and getOrdinalSuffix supplies the
 * HTML suffix used by the long-date formatters.
 */
package com.sylatra.itrainer.marutitrainerapp.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtils {

    /**
     * Packs the date into a yyyymmdd integer. With keepDay false the day part is the month's
     * minimum day, which is 1 for the Gregorian calendar. For example, a 7 March date gives a key
     * ending in 0307, or 0301 when keepDay is false.
     */
    public static int getDateKey(Date date, boolean keepDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March reads as 2 and becomes 3 here.
        int month = calendar.get(Calendar.MONTH) + 1;
        // getDateKeyEndOfMonth uses the actual maximum instead.
        int day = keepDay ? calendar.get(Calendar.DAY_OF_MONTH) : calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
        // Month and day each fit in two decimal digits, so comparing two keys as integers orders
        // them the same way as the dates they came from.
        return year * 10000 + month * 100 + day;
    }

    /**
     * Today as dd/MM/yyyy in the default time zone, the same pattern that getDatesBetween,
     * isPastDate and getDayWithSuffixShortMonth parse.
     */
    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date todayDate = new Date();
        String currentDate = sdf.format(todayDate);
        return currentDate;
    }

    /**
     * Now as dd/MM/yyyy hh:mm:ss a, in the device's default time zone.
     */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a").format(new Date());
    }

    /**
     * Returns an HTML fragment, not plain text. 11, 12 and 13 are checked before the last digit,
     * so 11 gets "th" and not "st". 21 gets "st" and 112 gets "nd".
     */
    public static String getOrdinalSuffix(int day) {
        String ordinalSuffix = "";
        if (day >= 11 && day <= 13) {
            ordinalSuffix = "<sup><small>th</small></sup>";
        } else {
            // Zero and multiples of ten leave a remainder of 0 and fall to "th". A negative day
            // gives a non-positive remainder, so it also gets "th".
            switch (day % 10) {
                case 1:
                    ordinalSuffix = "<sup><small>st</small></sup>";
                    break;
                case 2:
                    ordinalSuffix = "<sup><small>nd</small></sup>";
                    break;
                case 3:
                    ordinalSuffix = "<sup><small>rd</small></sup>";
                    break;
                default:
                    ordinalSuffix = "<sup><small>th</small></sup>";
            }
        }
        return ordinalSuffix;
    }

    /**
     * Labels a month-first date-time string relative to now. Only the day-of-month and
     * week-of-month fields of the two dates are compared; month and year are not read. Returns an
     * empty string when neither pattern parses the input.
     */
    public static String getDayLabel(String dateTime) {
        String dayLabel = "";
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        try {
            Date date = sdf.parse(dateTime);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date);
            Date todayDate = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(todayDate);
            int currentDate = calendar.get(Calendar.DATE);
            int currentWeek = calendar.get(Calendar.WEEK_OF_MONTH);
            int serviceDate = cal1.get(Calendar.DATE);
            int serviceWeek = cal1.get(Calendar.WEEK_OF_MONTH);
            // The checks run in this order and the first match wins. For example, with today on
            // day 10, a date on day 11 gets "Tommorow" even when it falls in the same week,
            // because that check comes before the week checks.
            if (serviceDate == currentDate) {
                dayLabel = "Today";
            } else if (serviceDate - currentDate == 1) {
                dayLabel = "Tommorow";
            } else if (currentWeek == serviceWeek) {
                dayLabel = "This Week";
            } else if (currentWeek + 1 == serviceWeek) {
                dayLabel = "Next Week";
            } else {
                dayLabel = "Later";
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // Second attempt for strings that carry no AM/PM marker; the labelling logic below
            // repeats the first branch.
            sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
            try {
                Date date = sdf.parse(dateTime);
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(date);
                Date todayDate = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(todayDate);
                int currentDate = calendar.get(Calendar.DATE);
                int currentWeek = calendar.get(Calendar.WEEK_OF_MONTH);
                int serviceDate = cal1.get(Calendar.DATE);
                int serviceWeek = cal1.get(Calendar.WEEK_OF_MONTH);
                if (serviceDate == currentDate) {
                    dayLabel = "Today";
                } else if (serviceDate - currentDate == 1) {
                    dayLabel = "Tommorow";
                } else if (currentWeek == serviceWeek) {
                    dayLabel = "This Week";
                } else if (currentWeek + 1 == serviceWeek) {
                    dayLabel = "Next Week";
                } else {
                    dayLabel = "Later";
                }
            } catch (ParseException e1) {
                // Both patterns failed, so dayLabel keeps its empty initial value.
                e1.printStackTrace();
            }
        }
        return dayLabel;
    }

    /**
     * Builds dd/MM/yyyy for the first day of the date's month. The "0" prefix turns the
     * single-digit minimum day into "01", so any July date gives "01/07/" followed by its year.
     */
    public static String formatFirstDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int firstDay = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        // Pads months below 10 to two digits: 7 becomes "07", while 11 stays as it is.
        if (cal.get(Calendar.MONTH) + 1 < 10) {
            month = "0" + month;
        }
        return "0" + firstDay + "/" + month + "/" + cal.get(Calendar.YEAR);
    }

    /**
     * Builds dd/MM/yyyy for the last day of the date's month. The last day is 28 to 31, always two
     * digits, so only the month is padded. February of a leap year gives "29/02/" followed by the
     * year.
     */
    public static String formatLastDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        if (cal.get(Calendar.MONTH) + 1 < 10) {
            month = "0" + month;
        }
        return lastDay + "/" + month + "/" + cal.get(Calendar.YEAR);
    }

    /**
     * Lists one midnight Date per day from startDate through endDate inclusive, both given as
     * dd/MM/yyyy. If the start falls after the end, the list is empty.
     */
    public static List<Date> getDatesBetween(String startDate, String endDate) {
        List<Date> datesInRange = new ArrayList<>();
        try {
            Date start = new SimpleDateFormat("dd/MM/yyyy").parse(startDate);
            Date end = new SimpleDateFormat("dd/MM/yyyy").parse(endDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(start);
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(end);
            // Moving the end forward one day lets the strict before() test below still include the
            // end date itself. For 01/05 to 03/05 the bound becomes 04/05, and three dates are
            // added.
            endCalendar.add(Calendar.DATE, 1);
            while (calendar.getTime().before(endCalendar.getTime())) {
                Date result = calendar.getTime();
                datesInRange.add(result);
                String temp = new SimpleDateFormat("dd/MM/yyyy").format(result);
                // Logs every generated day at error level under the tag "Dates ::".
                Log.e("Dates ::", temp);
                calendar.add(Calendar.DATE, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a parse failure, leaves the caller with an empty list, and
            // any dates added before the failure are dropped.
            datesInRange = new ArrayList<>();
        }
        return datesInRange;
    }

    /**
     * Today's day number with the HTML ordinal suffix and the full month name in the default
     * locale, with a leading space. For example, the 7th of July gives "
     * 7<sup><small>th</small></sup> July".
     */
    public static String getTodayLongFormat() {
        SimpleDateFormat sdf = null;
        int date = Calendar.getInstance().get(Calendar.DATE);
        String suffix = getOrdinalSuffix(date);
        // The suffix sits inside single quotes so SimpleDateFormat copies it literally. Otherwise
        // letters in the tags, such as s and m, would be read as pattern letters.
        sdf = new SimpleDateFormat(" d'" + suffix + "' MMMM");
        String todayDate = sdf.format(Calendar.getInstance().getTime());
        return todayDate;
    }

    /**
     * Takes the zero-based index used by Calendar.MONTH: 0 gives January and 11 gives December.
     * Any index outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    public static String getMonthName(int monthId) {
        String month[] = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        return month[monthId];
    }

    /**
     * Day of month of a month-first date-time string, with no leading zero: "03/07/... 02:05:09
     * PM" gives "7". Returns an empty string when AppUtils.isEmpty rejects the input or when
     * neither pattern parses it.
     */
    public static String getDayOfMonth(String date) {
        if (!AppUtils.isEmpty(date)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            try {
                Date date1 = sdf.parse(date);
                Calendar c = Calendar.getInstance();
                c.setTime(date1);
                int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                return String.valueOf(dayOfMonth);
            } catch (ParseException e) {
                e.printStackTrace();
                sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
                try {
                    Date date1 = sdf.parse(date);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date1);
                    int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                    return String.valueOf(dayOfMonth);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Four-digit year of a month-first date-time string, or 0 when the input is rejected or
     * unparseable.
     */
    public static int getYear(String date) {
        if (!AppUtils.isEmpty(date)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            try {
                Date date1 = sdf.parse(date);
                Calendar c = Calendar.getInstance();
                c.setTime(date1);
                int year = c.get(Calendar.YEAR);
                return year;
            } catch (ParseException e) {
                e.printStackTrace();
                sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
                try {
                    Date date1 = sdf.parse(date);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date1);
                    int year = c.get(Calendar.YEAR);
                    return year;
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Same packing as getDateKey, but the day is the month's actual last day, so a February in a
     * leap year gives a key ending in 0229 and an April gives one ending in 0430.
     */
    public static int getDateKeyEndOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return year * 10000 + month * 100 + day;
    }

    /**
     * English month name of a month-first date-time string, looked up through getMonthName with
     * the zero-based Calendar month. Returns an empty string on failure.
     */
    public static String getMonthNameFromString(String date) {
        if (!AppUtils.isEmpty(date)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            try {
                Date date1 = sdf.parse(date);
                Calendar c = Calendar.getInstance();
                c.setTime(date1);
                int monthNumber = c.get(Calendar.MONTH);
                return getMonthName(monthNumber);
            } catch (ParseException e) {
                e.printStackTrace();
                sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
                try {
                    Date date1 = sdf.parse(date);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date1);
                    int monthNumber = c.get(Calendar.MONTH);
                    return getMonthName(monthNumber);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Zero-based month of the parsed string. The failure value 0 is also January's index, so a
     * caller cannot tell the two apart from the result.
     */
    public static int getMonthIndex(String date) {
        if (!AppUtils.isEmpty(date)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            try {
                Date date1 = sdf.parse(date);
                Calendar c = Calendar.getInstance();
                c.setTime(date1);
                int monthNumber = c.get(Calendar.MONTH);
                return monthNumber;
            } catch (ParseException e) {
                e.printStackTrace();
                sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
                try {
                    Date date1 = sdf.parse(date);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date1);
                    int monthNumber = c.get(Calendar.MONTH);
                    return monthNumber;
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Reformats the time as 12-hour hh:mm with leading zeros and no marker: "... 02:05:09 PM"
     * gives "02:05".
     */
    public static String getTimeHourMinute(String date) {
        if (!AppUtils.isEmpty(date)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            try {
                Date date1 = sdf.parse(date);
                Calendar c = Calendar.getInstance();
                c.setTime(date1);
                sdf = new SimpleDateFormat("hh:mm");
                return sdf.format(c.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
                sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
                try {
                    Date date1 = sdf.parse(date);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date1);
                    sdf = new SimpleDateFormat("hh:mm");
                    return sdf.format(c.getTime());
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Reads Calendar.AM_PM rather than copying text from the input, so the result is always the
     * uppercase "AM" or "PM".
     */
    public static String getAmPm(String date) {
        if (!AppUtils.isEmpty(date)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            try {
                Date date1 = sdf.parse(date);
                Calendar c = Calendar.getInstance();
                c.setTime(date1);
                int amPm = c.get(Calendar.AM_PM);
                return amPm == Calendar.AM ? "AM" : "PM";
            } catch (ParseException e) {
                e.printStackTrace();
                sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
                try {
                    Date date1 = sdf.parse(date);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date1);
                    int amPm = c.get(Calendar.AM_PM);
                    return amPm == Calendar.AM ? "AM" : "PM";
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Swaps month-first to day-first while keeping the time. The output always carries a marker,
     * even when the input had none: "03/07/... 02:05:09 PM" becomes "07/03/... 02:05:09 PM".
     */
    public static String convertToDayFirstDateTime(String date) {
        String processedDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            Date date1 = sdf.parse(date);
            sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
            processedDate = sdf.format(date1.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
                Date date1 = sdf.parse(date);
                sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
                processedDate = sdf.format(date1.getTime());
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return processedDate;
    }

    /**
     * Inverse of convertToDayFirstDateTime. It reads day-first input, with or without a marker,
     * and writes month-first with a marker.
     */
    public static String convertToMonthFirstDateTime(String date) {
        String processedDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
            Date date1 = sdf.parse(date);
            sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            processedDate = sdf.format(date1.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
                Date date1 = sdf.parse(date);
                sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
                processedDate = sdf.format(date1.getTime());
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return processedDate;
    }

    /**
     * Day-first date only; the time of day in the month-first input is dropped.
     */
    public static String convertToDayFirstDate(String date) {
        String processedDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            Date date1 = sdf.parse(date);
            sdf = new SimpleDateFormat("dd/MM/yyyy");
            processedDate = sdf.format(date1.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
                Date date1 = sdf.parse(date);
                sdf = new SimpleDateFormat("dd/MM/yyyy");
                processedDate = sdf.format(date1.getTime());
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return processedDate;
    }

    /**
     * True only when the dd/MM/yyyy date is strictly before today. Today and later dates give
     * false, as does input that fails to parse.
     */
    public static boolean isPastDate(String calDate) {
        boolean isPastDate = false;
        try {
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(calDate);
            Calendar dateCal = Calendar.getInstance();
            dateCal.setTime(date);
            // Formatting now and parsing it back drops the time of day, so both sides are midnight
            // values and equals and before compare whole days.
            Date todayDate = new SimpleDateFormat("dd/MM/yyyy").parse(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
            Calendar todayCal = Calendar.getInstance();
            todayCal.setTime(todayDate);
            if (dateCal.getTime().equals(todayCal.getTime())) {
                isPastDate = false;
            } else {
                if (dateCal.getTime().before(todayCal.getTime())) {
                    isPastDate = true;
                } else {
                    isPastDate = false;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(calDate);
                Calendar dateCal = Calendar.getInstance();
                dateCal.setTime(date);
                Date todayDate = new SimpleDateFormat("dd/MM/yyyy").parse(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                Calendar todayCal = Calendar.getInstance();
                todayCal.setTime(todayDate);
                if (dateCal.getTime().equals(todayCal.getTime())) {
                    isPastDate = false;
                } else {
                    if (dateCal.getTime().before(todayCal.getTime())) {
                        isPastDate = true;
                    } else {
                        isPastDate = false;
                    }
                }

            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
        return isPastDate;
    }

    /**
     * Uses the same patterns as convertToDayFirstDate, so it returns the same string for any
     * input.
     */
    public static String convertDateTimeToDayFirstDate(String date) {
        String processedDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            Date date1 = sdf.parse(date);
            sdf = new SimpleDateFormat("dd/MM/yyyy");
            processedDate = sdf.format(date1.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
                Date date1 = sdf.parse(date);
                sdf = new SimpleDateFormat("dd/MM/yyyy");
                processedDate = sdf.format(date1.getTime());
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return processedDate;
    }

    /**
     * Output uses 24-hour HH but keeps the marker: "... 02:05:09 PM" becomes "... 14:05:09 PM".
     */
    public static String convertToDayFirstDateTime24(String oldTime) {
        String processedDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            Date date1 = sdf.parse(oldTime);
            sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss a");
            processedDate = sdf.format(date1.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
                Date date1 = sdf.parse(oldTime);
                sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss a");
                processedDate = sdf.format(date1.getTime());
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return processedDate;
    }

    /**
     * Takes dd/MM/yyyy and returns a leading space, the day with its HTML ordinal suffix and the
     * short month name: "21/03/..." gives " 21<sup><small>st</small></sup> Mar" in an English
     * locale. Returns an empty string when parsing fails.
     */
    public static String getDayWithSuffixShortMonth(String date) {
        String processedDate = "";
        SimpleDateFormat sdf = null;
        try {
            sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date date1 = sdf.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date1);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            String suffix = getOrdinalSuffix(day);
            // The quotes make the HTML suffix a literal, as in getTodayLongFormat.
            sdf = new SimpleDateFormat(" d'" + suffix + "' MMM");
            processedDate = sdf.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return processedDate;
    }

    /**
     * Cuts the string just before the character that precedes the first letter of the matched
     * marker, so "10:30 AM" finds "A" at index 6 and keeps substring(0, 5), giving "10:30". The
     * cut point is the first occurrence of that letter anywhere in the string. Input with none of
     * the listed markers is returned unchanged.
     */
    public static String stripMeridiem(String time) {
        if (!AppUtils.isEmpty(time)) {
            if (time.contains("AM")) {
                time = time.substring(0, time.indexOf("A") - 1);
            } else if (time.contains("PM")) {
                time = time.substring(0, time.indexOf("P") - 1);
            } else if (time.contains("pm")) {
                time = time.substring(0, time.indexOf("p") - 1);
            } else if (time.contains("am")) {
                time = time.substring(0, time.indexOf("a") - 1);
            } else if (time.contains("a.m.")) {
                time = time.substring(0, time.indexOf("a") - 1);
            } else if (time.contains("p.m.")) {
                time = time.substring(0, time.indexOf("p") - 1);
            } else if (time.contains("P.M.")) {
                time = time.substring(0, time.indexOf("P") - 1);
            } else if (time.contains("A.M.")) {
                time = time.substring(0, time.indexOf("A") - 1);
            }
        }
        return time;
    }
}
