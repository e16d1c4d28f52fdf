package com.fennoto.newlock.model;

import java.util.Date;
import java.util.List;

/**
 * One unlock range of a v4 task: its dates, daily times and locks.
 */
public class UnLock4 {
    private Date begindate;
    private Date enddate;
    private List<Timerange4> timelist;
    private List<Lock4> locklist;

    public Date getBegindate() {
        return begindate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public List<Timerange4> getTimelist() {
        return timelist;
    }

    public List<Lock4> getLocklist() {
        return locklist;
    }
}
