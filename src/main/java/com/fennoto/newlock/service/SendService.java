package com.fennoto.newlock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Base of the upload services. A subclass with @Subscribe methods is on the EventBus while it
 * runs; EventBus refuses to register one without.
 */
public abstract class SendService extends Service {
    protected boolean sending;

    @Override
    public void onCreate() {
        super.onCreate();
        if (subscribes()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean subscribes() {
        for (Class<?> c = getClass(); c != SendService.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
