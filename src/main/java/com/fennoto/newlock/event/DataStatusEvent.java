/*
 * Event carrying one int status code, fixed at construction with no setter.
 */
package com.fennoto.newlock.event;

/**
 * 数据通信回调
 *
 */

public class DataStatusEvent {
    public DataStatusEvent(int status){
        this.status = status;
    }

    private int status;

    public int getStatus(){
        return status;
    }
}
