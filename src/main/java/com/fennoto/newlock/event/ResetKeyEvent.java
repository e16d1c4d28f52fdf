/*
 * Event with no fields; subscribers can match only on its type.
 */
package com.fennoto.newlock.event;

public class ResetKeyEvent {
    public ResetKeyEvent(){

    }
}
