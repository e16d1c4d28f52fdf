// Stand-in for the x4a574d BLE-key SDK (a device SDK that isn't served): a time-of-day window.
package com.x4a574d.blekey.bean;

import java.util.Date;

public class TimeSection {
    final Date begin;
    final Date end;

    public TimeSection(Date begin, Date end) {
        this.begin = begin;
        this.end = end;
    }
}
