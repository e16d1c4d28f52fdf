/*
 * Event carrying one ChangeStatus: inserted, deleted, send success or send failure. The
 * no-argument constructor leaves the status null until setChangeStatus is called.
 */
package com.fennoto.newlock.event;

public class ChangedEvent {
    private ChangeStatus changeStatus;
    public ChangedEvent() {
    }

    public ChangedEvent(ChangeStatus changeStatus){
        this.changeStatus = changeStatus;
    }

    public ChangeStatus getChangeStatus() {
        return changeStatus;
    }

    public void setChangeStatus(ChangeStatus changeStatus) {
        this.changeStatus = changeStatus;
    }

    public enum ChangeStatus{
        INSERTED,
        DELETED,
        SENDSUCESS,
        SENDFAIL
    }
}
