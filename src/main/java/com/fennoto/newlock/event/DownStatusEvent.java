package com.fennoto.newlock.event;

/**
 * Progress of a fingerprint download: status 0 in progress, 1 failed, 2 done.
 */
public class DownStatusEvent {
    private String msg;
    private int status;

    public DownStatusEvent(String msg, int status) {
        this.msg = msg;
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }
}
