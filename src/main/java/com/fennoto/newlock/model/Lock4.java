/*
 * A lock's number and name within one UnLock4 range.
 */
package com.fennoto.newlock.model;

public class Lock4 {
    private String lockno;
    private String lockname;

    public String getLockno() {
        return lockno;
    }

    public String getLockname() {
        return lockname;
    }
}
