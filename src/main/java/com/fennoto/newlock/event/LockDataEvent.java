/*
 * Event carrying a Lockdatas object. The no-argument constructor leaves it null until setLockdatas
 * is called.
 */
package com.fennoto.newlock.event;

import com.fennoto.newlock.model.Lockdatas;

/**
 * 锁数据事件
 *
 */

public class LockDataEvent {

    public LockDataEvent(Lockdatas lockdatas){
        this.lockdatas = lockdatas;
    }

    public LockDataEvent(){

    }
    private Lockdatas lockdatas;

    public Lockdatas getLockdatas() {
        return lockdatas;
    }

    public void setLockdatas(Lockdatas lockdatas) {
        this.lockdatas = lockdatas;
    }
}
