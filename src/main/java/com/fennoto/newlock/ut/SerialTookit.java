package com.fennoto.newlock.ut;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's serial: its ANDROID_ID, or null when the device gives none.
 */
public class SerialTookit {
    private static SerialTookit instance;

    private final Context context;
    private String serial;

    private SerialTookit(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SerialTookit getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SerialTookit(context);
        }
        return instance;
    }

    public void check() {
        if (serial == null) {
            serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public String getSerial() {
        return serial;
    }
}
