package com.fennoto.newlock.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A daily time window; only the time of day of each Date counts.
 */
public class Timerange implements Serializable {
    private Date begintime;
    private Date endtime;

    public Date getBegintime() {
        return begintime;
    }

    public Date getEndtime() {
        return endtime;
    }
}
