// Stand-in for the x4a574d BLE-key SDK (a device SDK that isn't served): a date range with its time windows.
package com.x4a574d.blekey.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DateSection {
    final Date begin;
    final Date end;
    final List<TimeSection> times;

    public DateSection(Date begin, Date end, List<TimeSection> times) {
        this.begin = begin;
        this.end = end;
        this.times = times;
    }

    /** Whether the moment lies in the dates and in one of the time windows (compared as HH:mm:ss). */
    public boolean covers(Date now) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat time = new SimpleDateFormat("HHmmss");
        String d = day.format(now);
        String t = time.format(now);
        if (d.compareTo(day.format(begin)) < 0 || d.compareTo(day.format(end)) > 0) return false;
        for (TimeSection s : times) {
            if (t.compareTo(time.format(s.begin)) >= 0 && t.compareTo(time.format(s.end)) <= 0) return true;
        }
        return times.isEmpty();
    }
}
