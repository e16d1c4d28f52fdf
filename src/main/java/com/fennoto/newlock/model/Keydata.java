/*
 * Carries one unlock task as fields with getters: the workers, date span, daily times, keys and
 * locks. It is Serializable, so the element objects inside its lists must also be Serializable for
 * Java serialization of the whole task to succeed. Only begintime and endtime have setters. The
 * two constructors set the remaining fields except keyno, unlocklist and timerangelist, which
 * neither constructor sets.
 */
package com.fennoto.newlock.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * An unlock task: who, which keys and locks, which dates and daily time ranges.
 */
public class Keydata implements Serializable {
    private int id;
    private String workerids;
    private String workername;
    private Date begindate;
    private Date enddate;
    private Date begintime;
    private Date endtime;
    private String uuid;
    private String subject;
    private String keyno;
    private List<RangeDateList> rangelist;
    private List<Key> keylist;
    private List<Keydatadetail> unlocklist;
    private List<Timerange> timerangelist;

    public Keydata() {
    }

    /**
     * Delegates the shared fields to the shorter constructor, then adds the date span and the date
     * ranges. Time fields, keyno, unlocklist and timerangelist stay null.
     */
    public Keydata(int id, String workerids, String workername, Date begindate, Date enddate, String uuid,
                   String subject, List<RangeDateList> rangelist, List<Key> keylist) {
        this(id, workerids, workername, uuid, subject, keylist);
        this.begindate = begindate;
        this.enddate = enddate;
        this.rangelist = rangelist;
    }

    /**
     * Leaves begindate, enddate, the time fields, keyno, rangelist, unlocklist and timerangelist
     * null.
     */
    public Keydata(int id, String workerids, String workername, String uuid, String subject, List<Key> keylist) {
        this.id = id;
        this.workerids = workerids;
        this.workername = workername;
        this.uuid = uuid;
        this.subject = subject;
        this.keylist = keylist;
    }

    public int getId() {
        return id;
    }

    public String getWorkerids() {
        return workerids;
    }

    public String getWorkername() {
        return workername;
    }

    public Date getBegindate() {
        return begindate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public Date getBegintime() {
        return begintime;
    }

    public void setBegintime(Date begintime) {
        this.begintime = begintime;
    }

    public Date getEndtime() {
        return endtime;
    }

    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }

    public String getUuid() {
        return uuid;
    }

    public String getSubject() {
        return subject;
    }

    public String getKeyno() {
        return keyno;
    }

    public List<RangeDateList> getRangelist() {
        return rangelist;
    }

    public List<Key> getKeylist() {
        return keylist;
    }

    public List<Keydatadetail> getUnlocklist() {
        return unlocklist;
    }

    public List<Timerange> getTimerangelist() {
        return timerangelist;
    }
}
