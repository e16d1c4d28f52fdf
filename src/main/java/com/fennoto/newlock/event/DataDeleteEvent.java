/*
 * Event with no fields; subscribers can only match on its type.
 */
package com.fennoto.newlock.event;

public class DataDeleteEvent {
    public DataDeleteEvent(){
    }
}
