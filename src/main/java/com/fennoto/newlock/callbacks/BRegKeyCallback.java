/*
 * Reads a key's identity and, when needed, registers the key. Init connects with guard-derived
 * codes, and if that first connect fails, one retry with fixed codes is scheduled 500 ms later. A
 * successful connect leads to getKeyInfo, which dismisses the dialog and posts a KeyInfoEvent.
 * Only when the fixed-code retry was used does it then send registerKey with the guard codes,
 * whose result is shown by registerKey.
 */
package com.fennoto.newlock.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.fennoto.c.R;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.event.KeyInfoEvent;
import com.fennoto.newlock.ut.ToolKit;

import org.greenrobot.eventbus.EventBus;

import rayo.blekey.sdk.bean.KeyInfoBean;
import rayo.blekey.sdk.bean.KeyReportInfoBean;
import com.dalreren.sdk.bean.ResultBean;
import rayo.blekey.sdk.ble.BleKeySdk;
import rayo.blekey.sdk.ble.BleKeySdkCallback;
import rayo.blekey.sdk.data.KeyEventInfo;

public class BRegKeyCallback extends BaseCallback implements BleKeySdkCallback {

    /**
     * Counts fallback retries; it stays 0 when the guard codes connected, and it gates both a
     * second retry and the later registerKey call.
     */
    private int connectTimes = 0;
    private BleKeySdk mBleKeySdk;
    private String keyName;

    /**
     * The given name is not read from the key; it is passed unchanged into the KeyInfoEvent.
     */
    public BRegKeyCallback(Activity activity, ProgressDialog progressDialog, BleKeySdk bleKeySdk, String name) {
        this.mBleKeySdk = bleKeySdk;
        this.context = activity;
        this.progressDialog = progressDialog;
        this.keyName = name;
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
            // A failure after the retry only shows a message, so at most one fallback connect is
            // made.
            if(connectTimes>0) {
                showMessage(context.getString(R.string.connect_key_fail));
            } else {
                // Retry once with the default registration and system codes
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler is created inside runOnUiThread, so it binds to the main
                        // thread's looper and the delayed connect runs there.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] regCode = {(byte) 0x31, (byte) 0x31, (byte) 0x31, (byte) 0x31};
                                byte[] systemCode = {(byte) 0x36, (byte) 0x36, (byte) 0x36, (byte) 0x36};
                                mBleKeySdk.connect("RAYONICSBLEKEYV2".getBytes(), regCode, systemCode, 0, true);
                            }
                        }, 500);
                    }
                });
                // Incremented at once, before the delayed connect fires, so if the retry fails its
                // callback already sees connectTimes > 0.
                connectTimes++;
            }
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
                    progressDialog.dismiss();
                    KeyInfoBean keyInfoBean = resultBean.getObj();
                    // simpleDateFormat is inherited from BaseCallback and formats the key's time;
                    // the key id is posted as a decimal string.
                    KeyInfoEvent keyInfoEvent = new KeyInfoEvent(keyName, "" + keyInfoBean.getKeyId(), keyInfoBean.getSerial(), simpleDateFormat.format(keyInfoBean.getKeyTime()), keyInfoBean.getMac());
                    EventBus.getDefault().post(keyInfoEvent);
                    // Only a key reached through the fixed-code fallback is registered with the
                    // guard-derived codes; a key that connected with the guard codes stops after
                    // the event is posted.
                    if(connectTimes>0) {
                        byte[] regCode = ToolKit.getInstance().getRegCode(JApplication.getInstance().getGuard());
                        byte[] systemCode = ToolKit.getInstance().getSysCode(JApplication.getInstance().getGuard());
                        mBleKeySdk.registerKey("RAYONICSBLEKEYV2".getBytes(), regCode, systemCode);
                    }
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

    }

    @Override
    public void setAuditKey(ResultBean resultBean) {

    }

    @Override
    public void readKeyEvent(ResultBean<KeyEventInfo> resultBean) {

    }

    @Override
    public void setOnlineOpen(ResultBean resultBean) {

    }

    @Override
    public void setAdvancedKey(ResultBean resultBean) {

    }

    @Override
    public void setEmergencyKey(ResultBean resultBean) {

    }

    @Override
    public void setRegisterKey(ResultBean resultBean) {
        // The dialog is dismissed whether or not the call succeeded, and the result chooses
        // between the validity message and the failure message.
        progressDialog.dismiss();
        //注册8小时有效
        showMessage(context.getString(resultBean.isRet() ? R.string.hours8_period_of_validity : R.string.set_key_fail), false);
    }

    @Override
    public void onReport(ResultBean<KeyReportInfoBean> resultBean) {

    }

    @Override
    public void registerKey(ResultBean resultBean) {
        // Answers the registerKey request that getKeyInfo sends after a fallback connect.
        if (resultBean.isRet()) {
            showMessage(context.getString(R.string.done_to_upgrade_system_code), false);
        } else {
            showMessage(context.getString(R.string.key_registration_failed));
        }
    }

}
