/*
 * Body of the PATCH that replaces a lock, carrying the new lock number and the reason; Gson sends
 * both under these field names and leaves out a null field.
 */
package com.fennoto.newlock.http.bean;

public class ReplaceLock {
    private String newlockno;
    private String replacereason;

    public ReplaceLock() {
    }

    public ReplaceLock(String newlockno, String replacereason) {
        this.newlockno = newlockno;
        this.replacereason = replacereason;
    }

    public String getNewlockno() {
        return newlockno;
    }

    public void setNewlockno(String newlockno) {
        this.newlockno = newlockno;
    }

    public String getReplacereason() {
        return replacereason;
    }

    public void setReplacereason(String replacereason) {
        this.replacereason = replacereason;
    }
}
