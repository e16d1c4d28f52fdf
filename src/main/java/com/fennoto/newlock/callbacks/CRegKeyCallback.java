/*
 * Drives the key-registration flow on a BLE key through the BleKeySdk callbacks, and acts on only
 * four of them. A successful connect asks the key for its info. onReadKeyInfo then posts a
 * KeyInfoEvent to EventBus and either ends the flow or, if the connect result carried a nonzero
 * code, writes a key secret built from the application's Guard. The connectTimes field is set in
 * onConnectToKey and read in onReadKeyInfo, so the connect callback must come first. Every other
 * callback is an empty no-op.
 */
package com.fennoto.newlock.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.fennoto.c.R;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.event.KeyInfoEvent;
import com.fennoto.newlock.model.Guard;
import com.fennoto.newlock.ut.ToolKit;
import com.x4a574d.blekey.BleKeySdk;
import com.x4a574d.blekey.bean.KeyInfo;
import com.x4a574d.blekey.bean.RecordBean;
import com.x4a574d.blekey.bean.RecordInfo;
import com.x4a574d.blekey.bean.Result;
import com.x4a574d.blekey.bean.SecretInfo;
import com.x4a574d.blekey.callback.BleKeyCallback;
import com.dalreren.sdk.utils.HexUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册钥匙回调
 *
 */

public class CRegKeyCallback extends BaseCallback implements BleKeyCallback {

    /**
     * Works as a flag rather than a count. It is 0 until a successful connect returns a nonzero
     * code, then 1, which makes onReadKeyInfo go on to setKeySecret instead of closing the dialog.
     * Nothing in this class sets it back to 0.
     */
    private int connectTimes = 0;

    /**
     * Supplied by the caller and used only as the bleflag of the posted KeyInfoEvent.
     */
    private String mac;

    /**
     * The dialog is closed by whichever callback ends the flow: a failed onConnectToKey,
     * onReadKeyInfo, onSetRegisterKey or onSetKeySecret.
     */
    public CRegKeyCallback(Activity activity, ProgressDialog progressDialog, String mac) {
        this.context = activity;
        this.progressDialog = progressDialog;
        this.mac = mac;
    }

    @Override
    public void onConnectToKey(final Result result) {
        // Android views must be touched on the main thread, so the dialog, the Toast and the next
        // SDK call all run through the activity's UI thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result.isRet()) {
                    // Next step of the flow; its result arrives in onReadKeyInfo.
                    BleKeySdk.getInstance().readKeyInfo();
                    Log.d("mydebug", "result.getCode()=" + result.getCode());
                    // With isRet true and code 0, connectTimes stays 0 and onReadKeyInfo just
                    // closes the dialog. With code 3, for example, it becomes 1 and the secret is
                    // written next.
                    if (result.getCode() != 0) {
                        connectTimes = 1;
                    }
                } else {
                    // A failed connect ends the flow here; no further SDK call is made.
                    progressDialog.dismiss();
                    Toast.makeText(context, context.getString(R.string.connect_key_fail), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onClearRecords(Result result) {

    }

    @Override
    public void onClearBlocklistFlag(Result result) {

    }

    @Override
    public void onDisconnectFromKey(Result result) {

    }

    @Override
    public void onSetRegisterKey(final Result result) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closed before either message, so the dialog closes on success and on failure.
                // The failure text ends with the SDK code in brackets, e.g. "(5)".
                progressDialog.dismiss();
                if (result.isRet()) {
                    showMessage(context.getString(R.string.key_registration_8), false);
                } else {
                    showMessage(context.getString(R.string.key_registration_failed) + "(" + result.getCode() + ")", false);
                }
            }
        });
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
    public void onSetReadLockIdKey(Result result) {

    }

    @Override
    public void onReadKeyInfo(final Result<KeyInfo> result) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result.isRet()) {
                    KeyInfo keyInfo = result.getObj();
                    // The key id fills the name, id and serial alike. The key's time is formatted
                    // with the inherited simpleDateFormat, and the MAC becomes the bleflag.
                    KeyInfoEvent keyInfoEvent = new KeyInfoEvent(keyInfo.getKeyId(),
                            keyInfo.getKeyId(),
                            keyInfo.getKeyId(),
                            simpleDateFormat.format(keyInfo.getTime()), mac);
                    // A device value of 1284 gives device type 3; any other value gives 1.
                    keyInfoEvent.setDeviceType(keyInfo.getDevice() == 1284 ? 3 : 1);
                    EventBus.getDefault().post(keyInfoEvent);
                }
                // Runs whether or not the read succeeded. A failed read with connectTimes 1 still
                // goes on to write the secret, while a failed read with 0 closes the dialog
                // without a message.
                if (connectTimes > 0) {
                    Guard guard = JApplication.getInstance().getGuard();
                    // The secret is the hex string of ToolKit.getDecode over the guard's syscode
                    // and apppwd with the argument 10. JApplication must already hold a Guard, or
                    // these calls throw NullPointerException.
                    String secret = HexUtil.encodeHexStr(ToolKit.getInstance().getDecode(guard.getSyscode(), guard.getApppwd(), 10));
                    Log.d("mydebug", "1233212345677654321");
                    // The outcome comes back in onSetKeySecret, which closes the dialog.
                    BleKeySdk.getInstance().setKeySecret(new SecretInfo("FFFFFFFFFFFFFFFFFFFF", secret));
                } else {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onReadKeyRecords(Result<RecordBean> result) {

    }

    @Override
    public void onSetKeySecret(Result result) {
        // Closes the dialog whatever the result; a failure says so.
        progressDialog.dismiss();
        // Unlike the other three handlers, this one is not wrapped in runOnUiThread. It runs on
        // whatever thread the SDK uses to call it.
        if (result.isRet()) {

        } else {
            showMessage(context.getString(R.string.key_registration_failed) + "(" + result.getCode() + ")", false);
        }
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

    }
}
