/*
 * Event with no fields; subscribers react to its type alone.
 */
package com.fennoto.newlock.event;

public class RefreshEvent {
    public RefreshEvent(){

    }
}
