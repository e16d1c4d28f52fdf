package com.fennoto.newlock.event;

/**
 * The key connection came up or went down.
 */
public class ConnectEvent {
    private boolean connected;

    public ConnectEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
