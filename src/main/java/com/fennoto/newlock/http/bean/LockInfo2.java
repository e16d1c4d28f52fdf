package com.fennoto.newlock.http.bean;

/**
 * A lock of app/locks/tree, as a request form lists it.
 */
public class LockInfo2 {
    private String lockno;
    private String lockname;

    public String getLockno() {
        return lockno;
    }

    public String getLockname() {
        return lockname;
    }
}
