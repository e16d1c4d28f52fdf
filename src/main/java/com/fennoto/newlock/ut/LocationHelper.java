package com.fennoto.newlock.ut;

import android.content.Context;

/**
 * Holds the context for device location; nothing in the app reads a location yet, so init
 * registers no listener.
 */
public class LocationHelper {
    private static final LocationHelper instance = new LocationHelper();

    private Context context;

    public static LocationHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
