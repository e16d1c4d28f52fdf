/*
 * ChangedEvent subtype whose constructor stores the given status through the setter.
 */
package com.fennoto.newlock.event;

public class DataChangedEvent extends ChangedEvent{
    public DataChangedEvent(ChangeStatus changeStatus){
        setChangeStatus(changeStatus);
    }
}
