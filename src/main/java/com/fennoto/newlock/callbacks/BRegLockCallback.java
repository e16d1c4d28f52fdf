/*
 * Reads the serial and id of a lock through a connected key, with an int status field tracking
 * progress. After init and connect, getKeyInfo works out a time window around now, posts the key
 * id, sends setOnlineOpen and sets status to 1. A successful setOnlineOpen result sets status to
 * 2, and onReport reads status to decide whether a lock report carries the lock serial (1) or the
 * lock id (2). Each of these is posted as a LockInfoEvent. setSettingKey and setTraceKey results
 * only change the dialog text or report a failure.
 */
package com.fennoto.newlock.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fennoto.c.R;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.event.LockInfoEvent;
import com.fennoto.newlock.ut.ToolKit;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import rayo.blekey.sdk.bean.KeyInfoBean;
import rayo.blekey.sdk.bean.KeyReportInfoBean;
import com.dalreren.sdk.bean.ResultBean;
import rayo.blekey.sdk.ble.BleKeySdk;
import rayo.blekey.sdk.ble.BleKeySdkCallback;
import rayo.blekey.sdk.data.KeyEventInfo;
import rayo.blekey.sdk.data.SettingKeyInfo;

public class BRegLockCallback extends BaseCallback implements BleKeySdkCallback {

    /**
     * Filled from the key info and passed to every later setOnlineOpen or setSettingKey call.
     */
    private int keyId = 0;
    /**
     * Step marker read by onReport and setOnlineOpen: getKeyInfo sets 1 and a successful
     * setOnlineOpen sets 2.
     */
    private int status = 0;
    /**
     * Kept from the status-1 report so that the status-2 event can post it together with the lock
     * id.
     */
    private String lockSN;
    private int lockId;
    /**
     * begin and end are computed once in getKeyInfo and reused by every later request.
     */
    private Date begin;
    private Date end;

    /**
     * Default settings object, passed only by the status-3 branch in setOnlineOpen.
     */
    SettingKeyInfo settingKeyInfo = new SettingKeyInfo();
    private BleKeySdk mBleKeySdk;

    public BRegLockCallback(Activity activity,ProgressDialog progressDialog, BleKeySdk bleKeySdk) {
        this.mBleKeySdk = bleKeySdk;
        this.context = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void init(ResultBean resultBean) {
        if (resultBean.isRet()) {
            byte[] regCode = ToolKit.getInstance().getRegCode(JApplication.getInstance().getGuard());
            byte[] systemCode = ToolKit.getInstance().getSysCode(JApplication.getInstance().getGuard());
            mBleKeySdk.connect("RAYONICSBLEKEYV2".getBytes(), regCode, systemCode, 0, true);
        } else {
            showMessage(context.getString(R.string.init_fail));
        }
    }

    @Override
    public void connect(ResultBean resultBean) {
        if (resultBean.isRet()) {
            mBleKeySdk.getKeyInfo();
        } else {
            showMessage(context.getString(R.string.connect_key_fail));
        }
    }

    @Override
    public void disConnect(ResultBean resultBean) {

    }

    @Override
    public void rssi(int rssi) {

    }

    @Override
    public void getKeyInfo(ResultBean<KeyInfoBean> resultBean) {
        if (resultBean.isRet()) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    KeyInfoBean keyInfoDto = resultBean.getObj();
                    Calendar calendar = Calendar.getInstance();
                    // Moves back 10 hours for begin, then forward 20 from there for end. For
                    // example, at 14:00 begin is 04:00 and end is 00:00 the next day.
                    calendar.add(Calendar.HOUR_OF_DAY, -10);
                    begin = calendar.getTime();
                    calendar.add(Calendar.HOUR_OF_DAY, 20);
                    end = calendar.getTime();
                    keyId = keyInfoDto.getKeyId();
                    // Posted with -1 as the step value, unlike the 1 and 2 that onReport passes,
                    // and with the key id in both text fields.
                    EventBus.getDefault().post(new LockInfoEvent(-1, "" + keyId, "" + keyId));
                    mBleKeySdk.setOnlineOpen(keyId, begin, end, 0, 1, null);
                    // Assigned after the request is sent, on the UI thread.
                    status = 1;
                }
            });
        } else {
            showMessage(context.getString(R.string.get_key_info_fail));
        }
    }

    @Override
    public void resetKey(ResultBean resultBean) {

    }

    @Override
    public void setSettingKey(ResultBean resultBean) {
        // Success only changes the dialog text; failure is handled on the UI thread because it
        // dismisses the dialog and shows a toast.
        if (resultBean.isRet()) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage(context.getString(R.string.connect_lock_set_lockid));
                }
            });
        } else {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    Toast.makeText(context, context.getString(R.string.set_key_fail), Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    @Override
    public void setAuxiliaryKey(ResultBean resultBean) {

    }

    @Override
    public void setVerifyKey(ResultBean resultBean) {

    }

    @Override
    public void cleanKeyEvent(ResultBean<KeyReportInfoBean> resultBean) {

    }

    @Override
    public void setUserKey(ResultBean resultBean) {

    }

    @Override
    public void setBlackListKey(ResultBean resultBean) {

    }

    @Override
    public void setElectricityKey(ResultBean resultBean) {

    }

    @Override
    public void setConstructionKey(ResultBean resultBean) {

    }

    @Override
    public void setTraceKey(ResultBean resultBean) {
        if (resultBean.isRet()) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage(context.getString(R.string.connect_read_lock_number));
                }
            });
        } else {
            showMessage(context.getString(R.string.set_key_fail));
        }
    }

    @Override
    public void setAuditKey(ResultBean resultBean) {

    }

    @Override
    public void readKeyEvent(ResultBean<KeyEventInfo> resultBean) {

    }

    @Override
    public void setOnlineOpen(ResultBean resultBean) {
        if (resultBean.isRet()) {
            status = 2;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage(context.getString(R.string.connect_read_lock_id));
                }
            });
        } else {
            // Only status 3 falls back to setSettingKey with the stored settings and window; in
            // any other state the failure is shown as a message.
            if(status==3) {
                mBleKeySdk.setSettingKey(keyId, settingKeyInfo, begin, end);
            }else
            {
                showMessage(context.getString(R.string.set_key_fail));
            }
        }
    }

    @Override
    public void setAdvancedKey(ResultBean resultBean) {

    }

    @Override
    public void setEmergencyKey(ResultBean resultBean) {

    }

    @Override
    public void registerKey(ResultBean resultBean) {

    }

    @Override
    public void setRegisterKey(ResultBean resultBean) {

    }

    @Override
    public void onReport(ResultBean<KeyReportInfoBean> resultBean) {
        // Logs the whole result as JSON under the tag "mydebug" before any handling.
        Log.d("mydebug", new Gson().toJson(resultBean));
        if (resultBean.isRet()) {
            KeyReportInfoBean keyReportInfoBean = resultBean.getObj();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A report whose event type code is 2 only dismisses the dialog, whatever the
                    // status.
                    if (resultBean.getObj().getKeyEventType().toInteger() == 2) {
                        progressDialog.dismiss();
                    } else {
                        if (status == 1) {
                            // The first 14 characters of the report data's string form are taken
                            // as the serial; shorter data throws StringIndexOutOfBoundsException.
                            lockSN = keyReportInfoBean.getData().toString().substring(0, 14);
                            EventBus.getDefault().post(new LockInfoEvent(status, lockSN, ""));
                            // A second setOnlineOpen with the same key and window is sent; its
                            // successful result sets status to 2, so the next report is read as
                            // the lock id.
                            mBleKeySdk.setOnlineOpen(keyId, begin, end, 0, 1, null);
                            progressDialog.setMessage(context.getString(R.string.set_read_lock_mode));
                        } else if (status == 2) {
                            // The lock id is posted with the serial kept earlier, and dismissing
                            // the dialog ends the reading.
                            lockId = keyReportInfoBean.getLockId();
                            EventBus.getDefault().post(new LockInfoEvent(status, lockSN, "" + lockId));
                            progressDialog.dismiss();
                        }
                    }
                }
            });
        } else {
            showMessage(context.getString(R.string.get_lock_info_fail));
        }
    }

}
