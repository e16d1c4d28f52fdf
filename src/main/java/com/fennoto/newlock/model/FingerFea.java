package com.fennoto.newlock.model;

/**
 * A fingerprint template to write to a key: its id and its features as text.
 */
public class FingerFea {
    private int id;
    private String fea;

    public int getId() {
        return id;
    }

    public String getFea() {
        return fea;
    }
}
