/*
 * Stores one lock event as a greenDAO entity in the LOCKDATAS table: event type, key and lock
 * numbers, operation type, finger value, event time and a file name. LockdatasDao reads rows
 * through the eight-argument constructor and writes them through the getters, so the order of
 * those arguments and of the DAO's Properties must agree.
 */
package com.fennoto.newlock.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;
import java.util.Date;

/**
 * A lock record reported by a key, kept until the upload is accepted.
 */
@Entity
public class Lockdatas implements Serializable {
    /**
     * A fixed version id, so serialized copies still load after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    /**
     * autoincrement adds AUTOINCREMENT to the column, so SQLite never reuses the id of a deleted
     * row. A null id on insert is filled by the DAO afterwards.
     */
    @Id(autoincrement = true)
    private Long id;
    private int eventtype;
    private String keyno;
    private String lockno;
    private int opttype;
    /**
     * A primitive int in a NOT NULL column, so it is 0 when never set.
     */
    private int finger;
    /**
     * Stored as epoch milliseconds; null is kept as SQL NULL.
     */
    private Date opttime;
    private String filename;

    /**
     * Argument order matches the column order in which LockdatasDao reads the row.
     */
    public Lockdatas(Long id, int eventtype, String keyno, String lockno, int opttype, int finger,
            Date opttime, String filename) {
        this.id = id;
        this.eventtype = eventtype;
        this.keyno = keyno;
        this.lockno = lockno;
        this.opttype = opttype;
        this.finger = finger;
        this.opttime = opttime;
        this.filename = filename;
    }

    public Lockdatas() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getEventtype() {
        return this.eventtype;
    }

    public void setEventtype(int eventtype) {
        this.eventtype = eventtype;
    }

    public String getKeyno() {
        return this.keyno;
    }

    public void setKeyno(String keyno) {
        this.keyno = keyno;
    }

    public String getLockno() {
        return this.lockno;
    }

    public void setLockno(String lockno) {
        this.lockno = lockno;
    }

    public int getOpttype() {
        return this.opttype;
    }

    public void setOpttype(int opttype) {
        this.opttype = opttype;
    }

    public int getFinger() {
        return this.finger;
    }

    public void setFinger(int finger) {
        this.finger = finger;
    }

    public Date getOpttime() {
        return this.opttime;
    }

    public void setOpttime(Date opttime) {
        this.opttime = opttime;
    }

    public String getFilename() {
        return this.filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
