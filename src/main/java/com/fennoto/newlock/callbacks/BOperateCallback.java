/*
 * Drives a key-operation session through the BLE key SDK, with every step started by the result of
 * the one before it. A successful init connects using registration and system codes that ToolKit
 * derives from the application's guard. A successful connect requests the key info, which is
 * checked against the allowed key numbers before a KeyInfo event is posted. Results of setUserKey
 * and setOnlineOpen dismiss the progress dialog and post a Status, and lock reports from onReport
 * are de-duplicated and posted as LockDataEvent plus Status. The helper methods build UserKeyInfo
 * payloads made of temporary-open windows.
 */
package com.fennoto.newlock.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fennoto.c.R;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.blekey.bean.Status;
import com.fennoto.newlock.event.ConnectEvent;
import com.fennoto.newlock.event.LockDataEvent;
import com.fennoto.newlock.http.bean.KeyInfo;
import com.fennoto.newlock.model.Lockdatas;
import com.fennoto.newlock.ut.ToolKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rayo.blekey.sdk.bean.KeyInfoBean;
import rayo.blekey.sdk.bean.KeyReportInfoBean;
import com.dalreren.sdk.bean.ResultBean;
import rayo.blekey.sdk.ble.BleKeySdk;
import rayo.blekey.sdk.ble.BleKeySdkCallback;
import rayo.blekey.sdk.data.KeyEventInfo;
import rayo.blekey.sdk.data.KeyEventType;
import rayo.blekey.sdk.data.UserKeyInfo;

public class BOperateCallback extends BaseCallback implements BleKeySdkCallback {

    /**
     * Set from outside through setFinishing; while true, a setUserKey result only disconnects the
     * key and leaves the dialog and status untouched.
     */
    private Boolean isFinishing = false;
    /**
     * Last accepted lock report; a new report with the same event type, key id and lock id is
     * dropped, so a repeated report is posted only once.
     */
    private KeyReportInfoBean preKeyReportInfoBean = null;
    private BleKeySdk mBleKeySdk;
    /**
     * Allowed key ids as decimal strings; null or an empty array accepts any key and reports it as
     * "0".
     */
    private String[] keynos;

    /**
     * context and progressDialog are fields inherited from BaseCallback; callbacks from the given
     * SDK instance arrive on this object.
     */
    public BOperateCallback(Activity activity, ProgressDialog progressDialog, BleKeySdk bleKeySdk, String[] keynos) {
        this.mBleKeySdk = bleKeySdk;
        this.context = activity;
        this.progressDialog = progressDialog;
        this.keynos = keynos;
    }

    @Override
    public void init(ResultBean resultBean) {
        if (resultBean.isRet()) {
            // The codes are recomputed from the guard on each init, so the connection uses
            // whatever guard the application currently holds.
            byte[] regCode = ToolKit.getInstance().getRegCode(JApplication.getInstance().getGuard());
            byte[] systemCode = ToolKit.getInstance().getSysCode(JApplication.getInstance().getGuard());
            mBleKeySdk.connect("RAYONICSBLEKEYV2".getBytes(), regCode, systemCode, 0, true);
            EventBus.getDefault().post(new Status(context.getString(R.string.init_sucess), new Date()));
        } else {
            // On failure the chain stops here, so the dialog must be dismissed before the message
            // is shown.
            progressDialog.dismiss();
            showMessage(context.getString(R.string.init_fail));
        }
    }

    @Override
    public void connect(ResultBean resultBean) {
        if (resultBean.isRet()) {
            // The key info requested here comes back through getKeyInfo, which decides whether the
            // session may go on.
            mBleKeySdk.getKeyInfo();
            EventBus.getDefault().post(new Status(context.getString(R.string.connect_key_sucess), new Date()));
            EventBus.getDefault().post(new ConnectEvent(true));
        } else {
            progressDialog.dismiss();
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
            // The work runs on the UI thread because it may dismiss the dialog, show a message and
            // finish the activity.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int keyno = resultBean.getObj().getKeyId();
                    // Stays "0" when no allowed list was given, so the KeyInfo event then carries
                    // "0" rather than the real key id.
                    String strKeyno = "0";
                    Boolean flag = false;
                    if (keynos!=null && keynos.length>0) {
                        for (String item : keynos) {
                            // Each entry is parsed with Integer.valueOf, so a non-numeric entry
                            // throws NumberFormatException. For example, with keynos {"12","30"} a
                            // key id of 30 gives "30", while a key id of 7 matches nothing.
                            if (keyno == Integer.valueOf(item)) {
                                strKeyno = "" + keyno;
                                flag = true;
                                break;
                            }
                        }

                        // A key outside the list ends the whole activity and posts no KeyInfo
                        // event.
                        if (!flag) {
                            progressDialog.dismiss();
                            showMessage(context.getString(R.string.keyno_mismatching));
                            context.finish();
                            return;
                        }
                    }

                    EventBus.getDefault().post(new KeyInfo("", "", strKeyno));
                }
            });

        } else {
            progressDialog.dismiss();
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
        // The flag is checked before the dialog is dismissed, so a finishing session skips both
        // the status post and the error message.
        if (isFinishing) {
            mBleKeySdk.disconnect();
            return;
        }
        progressDialog.dismiss();
        if (resultBean.isRet()) {
            EventBus.getDefault().post(new Status(context.getString(R.string.open_lock_please), new Date()));
        } else {
            showMessage(context.getString(R.string.set_open_status_fail));
        }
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

    /**
     * Handled like setUserKey but without the isFinishing check, so this result is always
     * reported.
     */
    @Override
    public void setOnlineOpen(ResultBean resultBean) {
        progressDialog.dismiss();
        if (resultBean.isRet()) {
            EventBus.getDefault().post(new Status(context.getString(R.string.open_lock_please), new Date()));
        } else {
            showMessage(context.getString(R.string.set_open_status_fail));
        }
    }

    @Override
    public void setAdvancedKey(ResultBean resultBean) {

    }

    @Override
    public void setEmergencyKey(ResultBean resultBean) {

    }

    @Override
    public void setRegisterKey(ResultBean resultBean) {

    }

    /**
     * Turns the seven event types that onReport accepts into localized text; any other type gives
     * an empty string.
     */
    private String getStatusName(KeyEventType keyEventType) {
        String status = "";
        switch (keyEventType) {
            case OPEN_SUCCESSFULLY:
                status = context.getString(R.string.open_close_lock_sucess);
                break;
            case READ_LOCK_OPEN:
                status = context.getString(R.string.open_lock_sucess);
                break;
            case READ_LOCK_CLOSED:
                status = context.getString(R.string.close_lock_sucess);
                break;
            case NO_PRIVILEGE_TO_OPEN_THE_LOCK:
                status = context.getString(R.string.no_auth);
                break;
            case ACCESS_DENIED_OUTSIDE_TIMEZONE:
                status = context.getString(R.string.out_time_range);
                break;
            case OUTSIDE_THE_VALIDITY:
                status = context.getString(R.string.out_range);
                break;
            case THIS_USER_IS_IN_THE_BLACKLIST:
                status = context.getString(R.string.blacklist);
                break;

            default:
                break;
        }
        return status;
    }

    @Override
    public void onReport(ResultBean<KeyReportInfoBean> resultBean) {
        // The whole report is serialised and searched for the text SYSTEM_CODE_ERROR. A match only
        // shows a toast and returns, whatever isRet says.
        String json = new Gson().toJson(resultBean.getObj());
        if (json.contains("SYSTEM_CODE_ERROR")) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, context.getString(R.string.system_code_not_match), Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        if (resultBean.isRet()) {
            KeyReportInfoBean keyReportInfoBean = resultBean.getObj();
            switch (keyReportInfoBean.getKeyEventType()) {
                case OPEN_SUCCESSFULLY:
                case READ_LOCK_OPEN:
                case READ_LOCK_CLOSED:
                case NO_PRIVILEGE_TO_OPEN_THE_LOCK:
                case ACCESS_DENIED_OUTSIDE_TIMEZONE:
                case OUTSIDE_THE_VALIDITY:
                case THIS_USER_IS_IN_THE_BLACKLIST:
                    // 去除重复上报事件
                    if(this.preKeyReportInfoBean!=null
                            && this.preKeyReportInfoBean.getKeyEventType() == keyReportInfoBean.getKeyEventType()
                            && this.preKeyReportInfoBean.getKeyId() == keyReportInfoBean.getKeyId()
                            && this.preKeyReportInfoBean.getLockId() == keyReportInfoBean.getLockId()) {
                        return;
                    }
                    // Stored before posting, so only a later report that differs in type, key or
                    // lock is posted again.
                    this.preKeyReportInfoBean = keyReportInfoBean;

                    // An event type whose code is 1 is stored as action 0, and every other code is
                    // kept as it is; for example code 1 becomes 0 and code 3 stays 3.
                    int action = keyReportInfoBean.getKeyEventType().toInteger()==1 ? 0 : keyReportInfoBean.getKeyEventType().toInteger();
                    // Key id and lock id are stored as decimal strings and the time comes from the
                    // report; the remaining arguments are fixed.
                    Lockdatas lockdatas = new Lockdatas(null,action,""+keyReportInfoBean.getKeyId(),""+keyReportInfoBean.getLockId(),0,0,keyReportInfoBean.getTime(),"");
                    EventBus.getDefault().post(new LockDataEvent(lockdatas));
                    Status status = new Status(getStatusName(keyReportInfoBean.getKeyEventType()), keyReportInfoBean.getTime());
                    // Only READ_LOCK_OPEN marks the status as open; the other six accepted types
                    // post it as not open.
                    status.setOpen(keyReportInfoBean.getKeyEventType() == KeyEventType.READ_LOCK_OPEN);
                    EventBus.getDefault().post(status);
                    break;
                default:
                    break;
            }
        }
    }

    public Boolean getFinishing() {
        return isFinishing;
    }

    public void setFinishing(Boolean finishing) {
        isFinishing = finishing;
    }

    /**
     * Returns a payload with IsCleanAppOpens set to 1 and no temporary opens.
     */
    public UserKeyInfo clearUserKeyInfo() {
        UserKeyInfo userKeyInfo = new UserKeyInfo();
        userKeyInfo.setIsCleanAppOpens(1);
        return userKeyInfo;
    }

    /**
     * One window for one lock: FromTime takes begin, while both EndDate and ToTime take end.
     */
    public UserKeyInfo.TempOpen getTempOpen(int lockId, Date begin, Date end) {
        UserKeyInfo.TempOpen tempOpen = new UserKeyInfo.TempOpen();
        tempOpen.EndDate.setTime(end);
        tempOpen.FromTime.setTime(begin);
        tempOpen.ToTime.setTime(end);
        tempOpen.LockId = lockId;
        return tempOpen;
    }

    /**
     * Builds the payload as a window for lock id 0 followed by one window per lock id in ascending
     * order, all sharing begin and end.
     */
    public UserKeyInfo setUserKeyInfo(Date begin, Date end, List<String> locks) {
        UserKeyInfo userKeyInfo = new UserKeyInfo();
        userKeyInfo.setIsCleanAppOpens(1);
        List<UserKeyInfo.TempOpen> list = new ArrayList<>();
        list.add(getTempOpen(0, begin, end));


        List<Integer> lockIds = new ArrayList<>();
        // Each entry must parse as an integer, or Integer.valueOf throws NumberFormatException.
        for(String lock:locks) {
            lockIds.add(Integer.valueOf(lock));
        }
        // With fewer than six ids, 59999 and 60000 are appended before sorting. For example, locks
        // ["12","5"] give windows for 0, 5, 12, 59999 and 60000, while six or more ids get no
        // extras.
        if(lockIds.size() < 6) {
            lockIds.add(59999);
            lockIds.add(60000);
        }
        Collections.sort(lockIds);
        for(Integer lockId:lockIds) {
            UserKeyInfo.TempOpen tempOpen = new UserKeyInfo.TempOpen();
            tempOpen.EndDate.setTime(end);
            tempOpen.FromTime.setTime(begin);
            tempOpen.ToTime.setTime(end);
            tempOpen.LockId = lockId;

            list.add(tempOpen);
        }


        userKeyInfo.setTempOpens(list);
        return userKeyInfo;
    }
}
