/*
 * Queued job that carries one Location. It is persisted, waits for network and runs one at a time
 * with other "LocationJob" jobs at MID priority; onRun passes the location to uploadData.
 */
package com.fennoto.newlock.jobs;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.fennoto.newlock.model.Location;

public class LocationJob extends Job {
    private static final long serialVersionUID = 20180604004L;
    private Location location;
    public LocationJob(Location location) {
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("LocationJob"));
        this.location=location;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        uploadData(location);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Job has exceeded retry attempts or shouldReRunOnThrowable() has returned false.
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // An error occurred in onRun.
        Log.d("mydebug","shouldReRunOnThrowable");
        // An exception from onRun leads to another run after a delay that grows exponentially with
        // runCount, starting from 10000 ms.
        return RetryConstraint.createExponentialBackoff(runCount,10000);
    }

    private boolean uploadData(Location location){
        return true;
    }
}
