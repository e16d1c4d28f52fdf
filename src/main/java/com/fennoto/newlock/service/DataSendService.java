/*
 * Sends stored lock data rows through a background job one row at a time, driven by
 * DataChangedEvent posts. Each event either ends the send in flight, deleting its row on success,
 * or queries one row and queues a DataJob for it when nothing is in flight. The inherited sending
 * flag keeps a second job from starting before the first reports back.
 */
package com.fennoto.newlock.service;

import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.event.ChangedEvent;
import com.fennoto.newlock.event.DataChangedEvent;
import com.fennoto.newlock.jobs.DataJob;
import com.fennoto.newlock.model.Lockdatas;
import com.fennoto.newlock.ut.DataHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataSendService extends SendService {
    /**
     * Rows handed to the current DataJob, kept so that a success event deletes exactly those rows.
     */
    private List<Lockdatas> data;

    @Override
    public void onCreate() {
        super.onCreate();
        // Rows left from an earlier run are sent without waiting for a new record.
        EventBus.getDefault().post(new DataChangedEvent(ChangedEvent.ChangeStatus.INSERTED));
    }

    /**
     * BACKGROUND mode keeps the database query and delete off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDataChanged(DataChangedEvent dc) {
        // Either outcome ends the send in flight, but only success removes its rows, so a failed
        // row stays stored and the query below picks it up again.
        if (dc.getChangeStatus() == ChangedEvent.ChangeStatus.SENDSUCESS || dc.getChangeStatus() == ChangedEvent.ChangeStatus.SENDFAIL) {
            if (dc.getChangeStatus() == ChangedEvent.ChangeStatus.SENDSUCESS && data != null) {
                try {
                    DataHelper.getInstance().getDaoSession().getLockdatasDao().deleteInTx(data);
                    data = null;
                } catch (Exception e) {
                }
            }
            // Cleared on both outcomes so the query below can start the next send within this same
            // call.
            sending = false;
        }

        if (!sending) {
            // With limit(1), three stored rows are sent by three jobs in turn, each started by the
            // previous success.
            data = DataHelper.getInstance().getDaoSession().getLockdatasDao().queryBuilder().limit(1).list();
            if (data != null && data.size() > 0) {
                sending = true;
                JApplication.getInstance().getJobManager().addJobInBackground(new DataJob(data));
            }
        }
    }

}
