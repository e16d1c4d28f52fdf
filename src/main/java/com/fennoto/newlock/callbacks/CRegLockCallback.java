/*
 * Reads a lock's id through a BLE key. A connect that succeeds with code 0 sets the key up to read
 * the lock id, and onSetReadLockIdKey only changes the dialog text. The lock id itself arrives in
 * onReport, which posts a LockInfoEvent to EventBus and closes the dialog. Every other callback is
 * an empty no-op.
 */
package com.fennoto.newlock.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.fennoto.c.R;
import com.fennoto.newlock.event.LockInfoEvent;
import com.x4a574d.blekey.BleKeySdk;
import com.x4a574d.blekey.bean.KeyInfo;
import com.x4a574d.blekey.bean.RecordBean;
import com.x4a574d.blekey.bean.RecordInfo;
import com.x4a574d.blekey.bean.Result;
import com.x4a574d.blekey.callback.BleKeyCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册锁回调
 *
 */

public class CRegLockCallback extends BaseCallback implements BleKeyCallback {

    public CRegLockCallback(Activity activity, ProgressDialog progressDialog) {
        this.context = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onConnectToKey(final Result result) {
        // Android views must be touched on the main thread, so the dialog and Toast work runs
        // through the activity's UI thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both checks must pass. For example, isRet true with code 2 counts as a failed
                // connect and closes the dialog with a Toast.
                if (result.isRet() && result.getCode() == 0) {
                    BleKeySdk.getInstance().setReadLockIdKey();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, context.getString(R.string.connect_key_fail), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onDisconnectFromKey(Result result) {

    }

    @Override
    public void onReadKeyInfo(Result<KeyInfo> result) {

    }

    @Override
    public void onSetRegisterKey(Result result) {

    }

    @Override
    public void onSetUserKey(Result result) {

    }

    @Override
    public void onSetManagerKey(Result result) {

    }

    @Override
    public void onSetEventsKey(Result result) {

    }

    @Override
    public void onSetBlockListKey(Result result) {

    }

    @Override
    public void onSetBlankKey(Result result) {

    }

    @Override
    public void onSetDateTime(Result result) {

    }

    @Override
    public void onClearBlocklistFlag(Result result) {

    }

    @Override
    public void onClearRecords(Result result) {

    }

    @Override
    public void onSetReadLockIdKey(Result result) {
        // Neither branch closes the dialog. On failure it stays open showing the error text,
        // because no further step is started here.
        if (result.isRet()) {
            progressDialog.setMessage(context.getString(R.string.connect_read_lock_id));
        } else {
            progressDialog.setMessage(context.getString(R.string.failed_to_setup_key_to_read_lock_no));
        }
    }

    @Override
    public void onReadKeyRecords(Result<RecordBean> result) {

    }

    @Override
    public void onSetKeySecret(Result result) {

    }

    @Override
    public void onSetFingerprint(Result result) {

    }

    @Override
    public void onSetFingers(Result result) {

    }

    @Override
    public void onSetOnline(Result result) {

    }

    @Override
    public void onSetSwitchLockTime(Result result) {

    }

    @Override
    public void onDeleteFingerprint(Result result) {

    }

    @Override
    public void onReport(Result<RecordInfo> result) {
        // A failed report does nothing and leaves the dialog open.
        if (result.isRet()) {
            RecordInfo info = result.getObj();
            // Passes 0 first and the lock id as both remaining arguments.
            EventBus.getDefault().post(new LockInfoEvent(0, info.getLockid(), info.getLockid()));
            progressDialog.dismiss();
        }
    }
}
