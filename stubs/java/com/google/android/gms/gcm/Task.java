// Stand-in for Google Play services' GCM Task: what to run (a GcmTaskService), with which extras, and when.
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {
    final Class<? extends GcmTaskService> service;
    final Bundle extras;
    final long windowStartSeconds;

    Task(Class<? extends GcmTaskService> service, Bundle extras, long windowStartSeconds) {
        this.service = service;
        this.extras = extras;
        this.windowStartSeconds = windowStartSeconds;
    }
}
