/*
 * Holds process-wide state for the app: a static instance, a lazily built job queue, the logged-in
 * Guard, the device serial kept as imei, an alarm title, a top view and a DaoSession. onCreate
 * runs its steps in order: publish the instance, install the crash handler, build the JobManager,
 * register the icon sets, then check and read the serial through SerialTookit. getInstance returns
 * null until onCreate has run, so screens such as LoginActivity depend on the application having
 * been created first. Apart from getJobManager, the state is plain get/set with no
 * synchronization.
 */
package com.fennoto.newlock;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.beardedhen.androidbootstrap.TypefaceProvider;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.fennoto.newlock.model.DaoSession;
import com.fennoto.newlock.model.Guard;
import com.fennoto.newlock.service.MyGcmJobService;
import com.fennoto.newlock.service.MyJobService;
import com.fennoto.newlock.ut.CrashHandler;
import com.fennoto.newlock.ut.SerialTookit;
import com.fennoto.newlock.widgets.CustomViewGroup;

public class JApplication extends MultiDexApplication {
    /**
     * Assigned at the start of onCreate; static access before then sees null.
     */
    private static JApplication m_instance;

    private JobManager jobManager;

    private Guard guard;
    private String imei;
    private String alarmTitle;
    private CustomViewGroup top_view;

    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        m_instance = this;
        CrashHandler.getInstance().init(this);
        // Called here only for its side effect, so the queue exists from startup instead of on
        // first use.
        getJobManager();

        TypefaceProvider.registerDefaultIconSets(); //初始化图标库

        SerialTookit.getInstance(this).check();

        setImei(SerialTookit.getInstance(this).getSerial());

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed in attachBaseContext, before any class from a secondary dex
        // file is loaded.
        MultiDex.install(this);
    }

    /**
     * The custom logger drops debug, verbose and Throwable-carrying messages and forwards only
     * plain error messages to Log.e under the tag JOBS.
     */
    private void configureJobManager(){
        Configuration.Builder builder = new Configuration.Builder(this)
                .customLogger(new CustomLogger() {
                    private static final String TAG = "JOBS";
                    @Override
                    public boolean isDebugEnabled() {
                        return true;
                    }

                    @Override
                    public void d(String text, Object... args) {
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Log.e(TAG, String.format(text, args));
                    }

                    @Override
                    public void v(String text, Object... args) {
                    }
                })
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(5)//up to 5 consumers at a time
                .loadFactor(5)
                .consumerKeepAlive(60);//wait 1 minute
        // On API 21 and above the framework scheduler drives MyJobService; below that,
        // MyGcmJobService is used only when Play Services report SUCCESS, and otherwise the
        // builder is left without a scheduler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.scheduler(FrameworkJobSchedulerService.createSchedulerFor(this,
                    MyJobService.class), true);
        } else if (GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            builder.scheduler(GcmJobSchedulerService.createSchedulerFor(this,
                    MyGcmJobService.class), true);
        }
        jobManager = new JobManager(builder.build());
    }

    /**
     * Synchronized, so concurrent first calls build a single JobManager rather than two.
     */
    public synchronized JobManager getJobManager() {
        if (jobManager == null) {
            configureJobManager();
        }
        return jobManager;
    }
    public static JApplication getInstance() {
        return m_instance;
    }

    public Guard getGuard() {
        return guard;
    }

    public void setGuard(Guard guard) {
        this.guard = guard;
    }

    /**
     * Never returns null: it gives an empty string before onCreate has set the value, or when the
     * serial lookup produced null.
     */
    public String getImei() {
        return imei == null ? "" : imei;
    }

    /**
     * Private because onCreate is the only writer, taking the value from SerialTookit.
     */
    private void setImei(String imei) {
        this.imei = imei;
    }

    public String getAlarmTitle() {
        return alarmTitle;
    }

    public void setAlarmTitle(String alarmTitle) {
        this.alarmTitle = alarmTitle;
    }

    public CustomViewGroup getTop_view() {
        return top_view;
    }

    public void setTop_view(CustomViewGroup top_view) {
        this.top_view = top_view;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
