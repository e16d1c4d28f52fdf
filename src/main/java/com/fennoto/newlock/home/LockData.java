package com.fennoto.newlock.home;

import java.util.Date;

/**
 * A lock record row of the home list: a full grid row.
 */
public class LockData implements MultiItem {
    private int id;
    private String lockName;
    private Date lockTime;

    public LockData(int id, String lockName, Date lockTime) {
        this.id = id;
        this.lockName = lockName;
        this.lockTime = lockTime;
    }

    public String getLockName() {
        return lockName;
    }

    public Date getLockTime() {
        return lockTime;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public int getSpanSize() {
        return 3;
    }
}
