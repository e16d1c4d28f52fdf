/*
 * A read-only view of one lock record that carries lock and department names. Unlike Lockdatas, it
 * is not a database entity and has neither setters nor a constructor besides the default.
 */
package com.fennoto.newlock.model;

import java.util.Date;

/**
 * A lock record as the server lists it.
 */
public class Lockdata {
    private Long id;
    private String lockname;
    private String deptname;
    private Date opttime;
    private int eventtype;
    private int opttype;

    public Long getId() {
        return id;
    }

    public String getLockname() {
        return lockname;
    }

    public String getDeptname() {
        return deptname;
    }

    public Date getOpttime() {
        return opttime;
    }

    public int getEventtype() {
        return eventtype;
    }

    public int getOpttype() {
        return opttype;
    }
}
