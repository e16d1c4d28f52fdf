/*
 * Section entity tied to a Keydata: the header constructor titles the section with the keydata's
 * worker name, and the item constructor wraps a value t while keeping the same Keydata.
 */
package com.fennoto.newlock.blekey;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.fennoto.newlock.model.Keydata;

/**
 * Task
 */
public class TaskSection<T> extends SectionEntity {


    private Keydata keydata;

    public TaskSection(boolean isHeader, Keydata keydata) {
        super(isHeader, keydata.getWorkername());
        this.keydata = keydata;
    }

    public TaskSection(Keydata keydata, T t) {
        super(t);
        this.keydata = keydata;
    }

    public Keydata getKeydata() {
        return keydata;
    }

    public void setKeydata(Keydata keydata) {
        this.keydata = keydata;
    }


}
