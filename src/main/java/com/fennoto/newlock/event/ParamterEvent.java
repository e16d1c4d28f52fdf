/*
 * Event with no fields; only its type carries meaning for subscribers.
 */
package com.fennoto.newlock.event;

public class ParamterEvent {
    public ParamterEvent(){

    }
}
