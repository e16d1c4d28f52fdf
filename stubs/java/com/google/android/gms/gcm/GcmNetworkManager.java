// Stand-in for Google Play services' GcmNetworkManager: starts a task's service when its window opens.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class GcmNetworkManager {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private GcmNetworkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Each call builds a new manager with its own handler, unlike Play services, whose getInstance
     * returns one shared instance.
     */
    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context);
    }

    public void schedule(Task task) {
        final Intent intent = new Intent(context, task.service).putExtra("extras", task.extras);
        handler.postDelayed(() -> context.startService(intent), task.windowStartSeconds * 1000);
    }

    public void cancelAllTasks(Class<? extends GcmTaskService> service) {
        handler.removeCallbacksAndMessages(null);
        context.stopService(new Intent(context, service));
    }
}
