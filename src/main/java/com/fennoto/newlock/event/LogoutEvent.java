/*
 * Event with no fields; posting it signals subscribers by type alone.
 */
package com.fennoto.newlock.event;

/**
 * 退出
 *
 */

public class LogoutEvent {
    public LogoutEvent(){

    }
}
