/*
 * Lets the job-queue library's framework JobScheduler service run queued jobs on the JobManager
 * held by the application instance.
 */
package com.fennoto.newlock.service;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.fennoto.newlock.JApplication;

public class MyJobService extends FrameworkJobSchedulerService {
    @Override
    protected JobManager getJobManager() {
        return JApplication.getInstance().getJobManager();
    }
}
