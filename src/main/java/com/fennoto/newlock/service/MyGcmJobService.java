/*
 * Lets the job-queue library's GCM scheduler service run queued jobs on the JobManager held by the
 * application instance.
 */
package com.fennoto.newlock.service;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.fennoto.newlock.JApplication;

public class MyGcmJobService extends GcmJobSchedulerService {
    @Override
    protected JobManager getJobManager() {
        return JApplication.getInstance().getJobManager();
    }
}
