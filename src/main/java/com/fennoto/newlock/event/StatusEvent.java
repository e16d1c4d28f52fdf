package com.fennoto.newlock.event;

/**
 * A step of the key session: what 1 in progress, 2 failed, 3 done; obj is the text to show.
 */
public class StatusEvent {
    private int what;
    private String obj;

    public StatusEvent(int what, String obj) {
        this.what = what;
        this.obj = obj;
    }

    public int getWhat() {
        return what;
    }

    public String getObj() {
        return obj;
    }

    @Override
    public String toString() {
        return "StatusEvent{what=" + what + ", obj=" + obj + "}";
    }
}
