/*
 * One daily window of an UnLock4 range, with begin and end as Dates.
 */
package com.fennoto.newlock.model;

import java.util.Date;

public class Timerange4 {
    private Date begintime;
    private Date endtime;

    public Date getBegintime() {
        return begintime;
    }

    public Date getEndtime() {
        return endtime;
    }
}
