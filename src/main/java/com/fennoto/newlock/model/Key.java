/*
 * A key's number, Serializable so Keydata can carry it.
 */
package com.fennoto.newlock.model;

import java.io.Serializable;

public class Key implements Serializable {
    private String keyno;

    public String getKeyno() {
        return keyno;
    }
}
