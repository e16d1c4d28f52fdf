/*
 * Event carrying a Guard to subscribers. The guard given to the constructor can be replaced later
 * through the setter.
 */
package com.fennoto.newlock.event;

import com.fennoto.newlock.model.Guard;

/**
 * 同步锁数据事件
 *
 */

public class DataSynEvent {
    public DataSynEvent(Guard guard){
        this.guard = guard;
    }

    private Guard guard;

    public Guard getGuard() {
        return guard;
    }

    public void setGuard(Guard guard) {
        this.guard = guard;
    }
}
