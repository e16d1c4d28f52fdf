/*
 * Runs key blacklist and loss-recovery steps, chosen by the openType the activity passes in. A
 * good connect asks for key info, and onReadKeyInfo stores keyId and then branches on openType.
 * Types 7 and 8 post a KeyInfoEvent, 9 arms the key to read a lock id, and 10 checks the intent's
 * keyno and then sends a blank key. Results come back in onSetBlockListKey, onSetReadLockIdKey,
 * onSetBlankKey and onReport, and each becomes an EventBus event or a Status line for the UI.
 */
package com.fennoto.newlock.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.fennoto.c.R;
import com.fennoto.newlock.blekey.bean.Status;
import com.fennoto.newlock.event.ConnectEvent;
import com.fennoto.newlock.event.KeyFlagEvent;
import com.fennoto.newlock.event.KeyInfoEvent;
import com.fennoto.newlock.event.LockInfoEvent;
import com.fennoto.newlock.event.ResetKeyEvent;
import com.x4a574d.blekey.BleKeySdk;
import com.x4a574d.blekey.bean.KeyInfo;
import com.x4a574d.blekey.bean.RecordBean;
import com.x4a574d.blekey.bean.RecordInfo;
import com.x4a574d.blekey.bean.Result;
import com.x4a574d.blekey.callback.BleKeyCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 锁黑名单操作过程
 */

public class CBlackCallback extends BaseCallback implements BleKeyCallback {
    /**
     * Id of the connected key. It stays null until onReadKeyInfo succeeds, and onSetBlockListKey
     * later reports it in the KeyFlagEvent.
     */
    private String keyId;
    /**
     * Operation selector. Only 7, 8, 9 and 10 lead anywhere after key info is read, and createKey
     * acts only on 7.
     */
    private int openType = 0;

    /**
     * 构造函数
     */
    public CBlackCallback(Activity context, ProgressDialog progressDialog, int openType) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.openType = openType;
    }

    @Override
    public void onConnectToKey(final Result result) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both conditions must hold: a true isRet with a nonzero code counts as failure.
                // Failure only shows a toast, with no retry and no finish.
                if (result.isRet() && result.getCode() == 0) {
                    //连接成功后，获取钥匙信息，后面的逻辑在回调中处理
                    BleKeySdk.getInstance().readKeyInfo();
                    EventBus.getDefault().post(new ConnectEvent(true));
                    EventBus.getDefault().post(new Status(context.getString(R.string.connect_key_sucess), new Date()));
                }else {
                    Toast.makeText(context, context.getString(R.string.connect_key_fail), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onDisconnectFromKey(Result result) {
    }

    @Override
    public void onReport(Result<RecordInfo> result) {
        // Unsuccessful reports are dropped. A successful one hands its lock id to the UI thread as
        // a LockInfoEvent.
        if (result.isRet()) {
            final RecordInfo info = result.getObj();
            // 检核通过,切换到主线程处理
            final String newLockno = info.getLockid();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new LockInfoEvent(newLockno));
                }
            });
        }
    }

    @Override
    public void onReadKeyInfo(Result<KeyInfo> result) {
        if (result.isRet()) {
            // 检核通过,切换到主线程处理
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    KeyInfo info = result.getObj();

                    keyId = info.getKeyId();
                    // Branches on openType. Any value other than 7, 8, 9 or 10 only records keyId.
                    if (openType == 7 || openType == 8) {
                        EventBus.getDefault().post(new KeyInfoEvent(info.getKeyId()));
                    } else if (openType == 9) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.YEAR, -10);
                        Date startDate = calendar.getTime();
                        calendar.add(Calendar.YEAR, 20);
                        Date endDate = calendar.getTime();

                        // 读锁上ID
                        BleKeySdk.getInstance().setReadLockIdKey();

                    } else if (openType == 10) {
                        // The keyno extra from the launching intent must equal keyId, ignoring
                        // case; for example "ab12" matches "AB12". On a mismatch only a
                        // keyno_mismatching status is posted, and the key is left unchanged.
                        String selectedKeyno=context.getIntent().getStringExtra("keyno");
                        if (selectedKeyno.equalsIgnoreCase(keyId)) {
                            // 发送空钥匙
                            BleKeySdk.getInstance().setBlankKey();
                        } else {
                            EventBus.getDefault().post(new Status(context.getString(R.string.keyno_mismatching), new Date()));
                        }
                    }
                }
            });
        } else {
            // The dialog is dismissed, and the one-argument showMessage then closes the activity.
            progressDialog.dismiss();
            showMessage(context.getString(R.string.get_key_info_fail));
        }
    }

    @Override
    public void onSetSwitchLockTime(Result result) {
    }

    @Override
    public void onReadKeyRecords(Result<RecordBean> result) {
    }

    @Override
    public void onSetReadLockIdKey(Result result) {
        // The dialog is dismissed before the result is checked, so it closes on either outcome. On
        // success the touch_lock_get_id status is posted; later the lock id arrives through
        // onReport.
        progressDialog.dismiss();
        if (result.isRet()) {
            EventBus.getDefault().post(new Status(context.getString(R.string.touch_lock_get_id), new Date()));
        } else {
            showMessage(context.getString(R.string.set_open_status_fail));
        }
    }

    @Override
    public void onSetBlankKey(Result result) {
        if (result.isRet()) {
            // This is the only status in this class posted with the three-argument Status, with
            // true as the last argument.
            EventBus.getDefault().post(new Status(context.getString(R.string.recover_from_loss), new Date(), true));
        } else {
            showMessage(context.getString(R.string.failed_to_recover_from_loss));
        }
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
    public void onSetBlockListKey(final Result result) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result.isRet()) {
                    Toast.makeText(context, context.getString(R.string.done_to_download), Toast.LENGTH_LONG).show();
                    // openType - 6 gives the flag value, so openType 7 posts flag 1 and openType 8
                    // posts flag 2. On failure the result's own message is shown as the toast.
                    EventBus.getDefault().post(new KeyFlagEvent(keyId, openType - 6));
                } else {
                    Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onClearBlocklistFlag(Result result) {
        if (result.isRet()) {
            // Success only posts a ResetKeyEvent. Failure shows the same
            // failed_to_recover_from_loss text as onSetBlankKey and closes the activity.
            EventBus.getDefault().post(new ResetKeyEvent());
        } else {
            showMessage(context.getString(R.string.failed_to_recover_from_loss));
        }
    }

    @Override
    public void onClearRecords(Result result) {

    }

    /**
     * Writes the blacklist to the key only when openType is 7; other types do nothing here. The
     * key numbers come from the intent's "keys" extra, and the result arrives in
     * onSetBlockListKey.
     */
    public void createKey() {
        ArrayList<String> keynos = context.getIntent().getStringArrayListExtra("keys");

        if (openType == 7) {
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, so 0 is January and the later 11 is December.
            // Milliseconds keep their current value because only fields down to seconds are set.
            calendar.set(2000, 0, 1, 0, 0, 0);
            Date startDate = calendar.getTime();
            calendar = Calendar.getInstance();
            calendar.set(2099, 11, 31, 23, 59, 59);
            Date endDate = calendar.getTime();
            BleKeySdk.getInstance().setBlockListKey(startDate, endDate, keynos);
        }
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

}
