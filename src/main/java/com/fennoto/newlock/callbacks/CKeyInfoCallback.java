/*
 * Reads only the id of a connected key. A good connect requests key info, and onReadKeyInfo posts
 * the key id as a KeyInfoEvent and then disconnects, whatever the outcome. No progress dialog is
 * ever set, so the null check in showMessage is what lets it run here. All other callbacks do
 * nothing.
 */
package com.fennoto.newlock.callbacks;

import android.app.Activity;
import android.widget.Toast;

import com.fennoto.c.R;
import com.fennoto.newlock.event.KeyInfoEvent;
import com.x4a574d.blekey.BleKeySdk;
import com.x4a574d.blekey.bean.KeyInfo;
import com.x4a574d.blekey.bean.RecordBean;
import com.x4a574d.blekey.bean.RecordInfo;
import com.x4a574d.blekey.bean.Result;
import com.x4a574d.blekey.callback.BleKeyCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * 钥匙信息回调
 */

public class CKeyInfoCallback extends BaseCallback implements BleKeyCallback {

    /**
     * 构造函数
     */
    public CKeyInfoCallback(Activity context) {
        this.context = context;
    }

    @Override
    public void onConnectToKey(final Result result) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result.isRet() && result.getCode() == 0) {
                    BleKeySdk.getInstance().readKeyInfo();
                } else {
                    // The result code is appended to the toast text in both cases. Only code -4118
                    // gets the verification_failed text instead of connect_key_fail, and neither
                    // case retries.
                    if(result.getCode() == -4118)
                        Toast.makeText(context, context.getString(R.string.verification_failed)+result.getCode(), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(context, context.getString(R.string.connect_key_fail)+result.getCode(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onDisconnectFromKey(Result result) {
    }

    @Override
    public void onReport(Result<RecordInfo> result) {

    }

    @Override
    public void onReadKeyInfo(Result<KeyInfo> result) {
        if (result.isRet()) {
            // The event is posted from the UI thread. The result is captured by the Runnable, so
            // the disconnect below does not change what gets posted.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    KeyInfo info = result.getObj();
                    EventBus.getDefault().post(new KeyInfoEvent(info.getKeyId()));
                }
            });
        } else {
            // The one-argument showMessage also closes the activity.
            showMessage(context.getString(R.string.get_key_info_fail));
        }
        // Disconnect is called on the calling thread right away, on success and on failure alike,
        // so each connection yields at most one key-info read.
        BleKeySdk.getInstance().disconnectFromKey();

    }

    @Override
    public void onReadKeyRecords(Result<RecordBean> result) {
    }

    @Override
    public void onSetReadLockIdKey(Result result) {
    }

    @Override
    public void onSetBlankKey(Result result) {

    }

    @Override
    public void onSetFingers(Result result) {
    }

    @Override
    public void onSetFingerprint(Result result) {

    }

    @Override
    public void onDeleteFingerprint(Result result) {

    }

    @Override
    public void onSetEventsKey(Result result) {

    }

    @Override
    public void onSetBlockListKey(Result result) {

    }

    @Override
    public void onClearBlocklistFlag(Result result) {

    }

    @Override
    public void onClearRecords(Result result) {

    }

    @Override
    public void onSetRegisterKey(Result result) {

    }

    @Override
    public void onSetKeySecret(Result result) {

    }

    @Override
    public void onSetUserKey(Result result) {

    }

    @Override
    public void onSetManagerKey(Result result) {

    }

    @Override
    public void onSetDateTime(Result result) {

    }

    @Override
    public void onSetOnline(Result result) {

    }

    @Override
    public void onSetSwitchLockTime(Result result) {

    }


}
