package com.fennoto.newlock.event;

/**
 * A fingerprint step reported by the key, with the fingerprint id when there is one.
 */
public class FingerMessage {
    private String message;
    private int id;

    public FingerMessage(String message) {
        this.message = message;
    }

    public FingerMessage(String message, int id) {
        this.message = message;
        this.id = id;
    }
}
