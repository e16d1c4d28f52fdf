// Stand-in for haibin CalendarView's Calendar bean: one day of the calendar.
package com.haibin.calendarview;

import java.util.GregorianCalendar;
import java.util.Locale;

public class Calendar {
    private final int year, month, day;
    private final boolean currentMonth;

    /** month is the 1-based month the day is shown in, or 0 when every day counts as shown. */
    Calendar(java.util.Calendar date, int shownMonth) {
        year = date.get(java.util.Calendar.YEAR);
        month = date.get(java.util.Calendar.MONTH) + 1;
        day = date.get(java.util.Calendar.DAY_OF_MONTH);
        currentMonth = shownMonth == 0 || shownMonth == month;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public boolean isCurrentDay() {
        return ord() == new Calendar(java.util.Calendar.getInstance(), 0).ord();
    }

    /** The app marks no day with a scheme. */
    public boolean hasScheme() {
        return false;
    }

    /** Midnight at the start of the day, local time. */
    public long getTimeInMillis() {
        return new GregorianCalendar(year, month - 1, day).getTimeInMillis();
    }

    /** yyyymmdd, which orders days. */
    int ord() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%d-%02d-%02d", year, month, day);
    }
}
