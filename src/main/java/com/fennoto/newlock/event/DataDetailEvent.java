/*
 * Event carrying a single long id, set once in the constructor.
 */
package com.fennoto.newlock.event;

public class DataDetailEvent {
    public DataDetailEvent(long id) {
        this.id = id;
    }

    long id;
    public long getId(){
        return id;
    }
}
