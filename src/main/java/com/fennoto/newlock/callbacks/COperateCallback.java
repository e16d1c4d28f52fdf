/*
 * Runs the open-lock sequence for a key whose id must be in keynos, plus fingerprint download. The
 * chain goes connect, then readKeyInfo, then the key id check, then setDateTime, then an http
 * KeyInfo event. A successful onSetUserKey leads to setOnline, and onSetOnline either asks the
 * user to open the lock or, for device 1284, sends the guard's fingerprint ids through setFingers.
 * Features given to setFingerList are sent one at a time by downFea, with onDeleteFingerprint and
 * onSetFingerprint sharing fingerIndex and errCount. Lock reports arrive in onReport and become
 * status text.
 */
package com.fennoto.newlock.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.google.gson.Gson;
import com.fennoto.c.R;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.blekey.bean.Finger;
import com.fennoto.newlock.blekey.bean.Status;
import com.fennoto.newlock.event.ChangedEvent;
import com.fennoto.newlock.event.ConnectEvent;
import com.fennoto.newlock.event.DataChangedEvent;
import com.fennoto.newlock.event.FingerMessage;
import com.fennoto.newlock.model.FingerFea;
import com.x4a574d.blekey.BleKeySdk;
import com.x4a574d.blekey.bean.DateSection;
import com.x4a574d.blekey.bean.KeyInfo;
import com.x4a574d.blekey.bean.RecordBean;
import com.x4a574d.blekey.bean.RecordInfo;
import com.x4a574d.blekey.bean.Result;
import com.x4a574d.blekey.bean.TimeSection;
import com.x4a574d.blekey.bean.UserKeyInfo;
import com.x4a574d.blekey.callback.BleKeyCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 锁操作过程
 */

public class COperateCallback extends BaseCallback implements BleKeyCallback {
    /**
     * Set in onReadKeyInfo and read by onSetDateTime, onSetOnline and getKeyInfo; null until key
     * info has been read once.
     */
    private KeyInfo keyInfo;
    /**
     * Allowed key ids, compared to the key's id ignoring case.
     */
    private String[] keynos;
    private List<FingerFea> fingerFeas = new ArrayList<>();
    /**
     * Counts consecutive failures of the current fingerprint step. A success resets it, and the
     * third failure in a row stops the step.
     */
    private int errCount = 0;
    /**
     * Position in fingerFeas of the feature being sent.
     */
    private int fingerIndex = 0;

    /**
     * 构造函数
     */
    public COperateCallback(Activity context, ProgressDialog progressDialog, String[] keynos) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.keynos = keynos;
    }
    /**
     * Replaces the list and resets both counters, so call it before a download begins. The list is
     * kept by reference, not copied.
     */
    public void setFingerList(List<FingerFea> fingerFeas){
        this.fingerFeas=fingerFeas;
        errCount = 0;
        this.fingerIndex = 0;
    }

    @Override
    public void onConnectToKey(final Result result) {
        Log.d("mydebug","onConnectToKey nex readKeyInfo "+result.isRet()+"  "+result.getCode());
        // Unlike CBlackCallback, this handler calls readKeyInfo and EventBus directly on the
        // calling thread, with no switch to the UI thread.
        if (result.isRet() && result.getCode() == 0) {
            //连接成功后，获取钥匙信息，后面的逻辑在回调中处理
            BleKeySdk.getInstance().readKeyInfo();
            EventBus.getDefault().post(new Status(context.getString(R.string.connect_key_sucess), new Date()));
            EventBus.getDefault().post(new ConnectEvent(true));
        } else {
            progressDialog.dismiss();
            showMessage(context.getString(R.string.connect_key_fail));
        }
    }

    @Override
    public void onDisconnectFromKey(Result result) {
    }

    @Override
    public void onReport(Result<RecordInfo> result) {
        RecordInfo info = result.getObj();
        // Posted for every report before the flag is read; isRet is not checked here.
        EventBus.getDefault().post(new DataChangedEvent(ChangedEvent.ChangeStatus.INSERTED));
        // Default text: any flag not listed below shows close_lock_sucess.
        String verify = context.getString(R.string.close_lock_sucess);
        switch (info.getFlag()) {
            case 0:
                verify = context.getString(R.string.open_lock_sucess);
                break;
            case 1:
                verify = context.getString(R.string.close_lock_sucess);
                break;
            case 6:
                verify = context.getString(R.string.out_time_range);
                break;
            case 5:
                verify = context.getString(R.string.no_auth);
                break;
            case 19:
                verify = context.getString(R.string.password_not_match);
                break;
            case 20:
                // Flag 20 splits on status: 0 gives lock_failed, and any other status gives
                // unlock_failed.
                if (info.getStatus() == 0)
                    verify = context.getString(R.string.lock_failed);
                else
                    verify = context.getString(R.string.unlock_failed);
                break;
            case 254:
                verify = context.getString(R.string.verification_failed);
                break;
            case 21:
                verify = context.getString(R.string.secret_not_match);
                break;
            case 255:
                verify = context.getString(R.string.block_key);
                break;
        }
        EventBus.getDefault().post(new Status(verify, new Date()));
    }

    @Override
    public void onSetUserKey(Result result) {
        Gson gson = new Gson();
        Log.d("mydebug","onSetUserKey->"+gson.toJson(result));
        if (result.isRet()) {
            // Success moves on to setOnline, whose result is handled in onSetOnline.
            BleKeySdk.getInstance().setOnline();
        } else {
            progressDialog.dismiss();
            showMessage(context.getString(R.string.connect_key_fail));
        }
    }

    @Override
    public void onReadKeyInfo(Result<KeyInfo> result) {
        Log.d("mydebug","onReadKeyInfo nex setDateTime "+result.isRet()+"  "+result.getCode());
        if (result.isRet()) {
            keyInfo = result.getObj();
            // The id check runs only for a non-empty id, so a key reporting a null or empty id
            // goes straight to setDateTime. Example: with keynos {"A1","B2"}, key "b2" passes,
            // while "C3" gets keyno_mismatching and the activity is closed.
            if(keyInfo.getKeyId()!=null && keyInfo.getKeyId().length()>0){
                boolean bfind=false;
                for(String mykeyno:keynos){
                    Log.d("mydebug","keyno="+mykeyno);
                    if(mykeyno.equalsIgnoreCase(keyInfo.getKeyId())){
                        bfind=true;
                        break;
                    }
                }
                if(!bfind){
                    progressDialog.dismiss();
                    showMessage(context.getString(R.string.keyno_mismatching));
                    context.finish();
                    return;
                }
            }
            // Sets the key's clock to the phone's current time; the reply lands in onSetDateTime.
            BleKeySdk.getInstance().setDateTime(new Date());
        } else {
            showMessage(context.getString(R.string.keyno_mismatching));
            context.finish();
        }

    }

    @Override
    public void onSetDateTime(Result result) {
        Log.d("mydebug","onSetDateTime.........................");
        // The device code is formatted as four uppercase hex digits, so 1284 becomes "0504". It is
        // sent with an empty middle field in the http-layer KeyInfo.
        EventBus.getDefault().post(new com.fennoto.newlock.http.bean.KeyInfo(String.format("%04X", keyInfo.getDevice()), "", keyInfo.getKeyId()));
    }

    @Override
    public void onSetOnline(Result result) {
        progressDialog.dismiss();
        Log.d("mydebug","onSetOnline next setFingers");
        if (result.isRet()) {
            Log.d("mydebug","keyInfo.getDevice()="+String.format("%04X",keyInfo.getDevice()));
            // Only device 1284 goes on to fingerprint setup. Any other device, or a missing
            // keyInfo, only gets the open_lock_please prompt.
            if (keyInfo==null || keyInfo.getDevice()!=1284) {
                EventBus.getDefault().post(new Status(context.getString(R.string.open_lock_please), new Date()));
                return;
            }
            // Fingerprint ids come from the guard's finger list. A null or empty list sends
            // nothing and asks the user to collect fingerprints.
            List<Finger> fingers = JApplication.getInstance().getGuard().getFingerlist();
            Gson gson = new Gson();
            Log.d("mydebug",gson.toJson(fingers));
            if (fingers != null&& fingers.size()>0) {
                List<Integer> ids=new ArrayList<>();
                for(Finger f:fingers){
                    ids.add(f.getFingerprintid());
                }
                Log.d("mydebug",gson.toJson(ids));

                BleKeySdk.getInstance().setFingers(ids);
            } else {
                EventBus.getDefault().post(new Status(context.getString(R.string.please_collect_the_fingerprint), new Date()));
            }

        } else {
            showMessage(context.getString(R.string.set_open_status_fail));
        }
    }

    @Override
    public void onSetFingers(Result result) {
        Log.d("mydebug","setFings ... Ok");
        // Posts the verify prompt without looking at isRet.
        EventBus.getDefault().post(new Status(context.getString(R.string.verify_the_fingerprint), new Date()));
    }



    @Override
    public void onDeleteFingerprint(Result result) {
        Log.d("mydebug","on deleteFingerprint ... ");
        // A successful delete restarts the download at index 0 with a fresh error count. A failed
        // delete retries deleteFingerprint(0), and the third failure in a row reports
        // delfingerfail with retID 1.
        if (result.isRet()) {
            errCount=0;
            fingerIndex=0;
            downFea();
        }else {
            errCount++;
            if (errCount>2){
                postFingerMessage(context.getString(R.string.delfingerfail),1);
            }else{
                Log.d("mydebug","BleKeySdk.getInstance().deleteFingerprint(0)");
                BleKeySdk.getInstance().deleteFingerprint(0);
            }
        }
    }

    @Override
    public void onSetFingerprint(Result result) {
          // Success needs isRet and a non-negative code, and each success moves fingerIndex
          // forward. Once the index reaches the list size (3 for three features), retID 2 reports
          // success. A failure resends the same feature, and the third failure in a row gives up
          // with retID 1.
          if (result.isRet() && result.getCode() >=0){
              errCount=0;
              fingerIndex=fingerIndex+1;
              if(fingerIndex>=fingerFeas.size()){
                  postFingerMessage(context.getString(R.string.updatefinger_success),2);
              }else{
                  downFea();
              }
          }else{
              errCount++;
              if (errCount>2){
                  postFingerMessage(context.getString(R.string.updatefinger_fail),1);
              } else{
                  downFea();
              }
          }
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
    public void onSetReadLockIdKey(Result result) {
    }

    @Override
    public void onSetBlankKey(Result result) {
    }

    @Override
    public void onSetRegisterKey(Result result) {
    }

    @Override
    public void onSetKeySecret(Result result) {
    }

    @Override
    public void onSetManagerKey(Result result) {
    }

    @Override
    public void onSetSwitchLockTime(Result result) {

    }

    /**
     * Builds, but does not send, a UserKeyInfo holding one date section over startDate to endDate.
     * That section has one time section over the same span, and the keys are passed through as
     * given.
     */
    public UserKeyInfo setUserKeyInfo(Date startDate,Date endDate,List<String> keys){
        Log.d("mydebug","setUserKeyInfo....");
        List<TimeSection> timeSections = new ArrayList<>();
        timeSections.add(new TimeSection(startDate, endDate));
        List<DateSection> dateSections = new ArrayList<>();
        dateSections.add(new DateSection(startDate, endDate, timeSections));
        UserKeyInfo userKeyInfo = new UserKeyInfo(dateSections, keys);
        Gson gson = new Gson();
        Log.d("mydebug",gson.toJson(userKeyInfo));
        return userKeyInfo;
    }

    private void postFingerMessage(String message){
        EventBus.getDefault().post(new FingerMessage(message));

    }

    private void postFingerMessage(String message,int retID){
        EventBus.getDefault().post(new FingerMessage(message,retID));

    }
    /**
     * fingerIndex must be below fingerFeas.size(), or get throws; an empty list fails here.
     * onSetFingerprint checks this before calling again. The progress text counts from 1, so index
     * 1 of 5 shows "(2/5)".
     */
    private void downFea(){
        postFingerMessage(context.getString(R.string.downfingering)+"("+(fingerIndex+1)+"/"+fingerFeas.size()+")");
        FingerFea fingerFea = fingerFeas.get(fingerIndex);
        int pcount=0;
        int totalLen=fingerFea.getFea().length();
        // Number of 1000-character parts, rounded up: a 2500-character feature gives 2, plus 1 for
        // the remainder, so 3.
        pcount=totalLen/1000;
        if(totalLen%1000>0)
            pcount++;
        for(int i=0;i<pcount;i++){
        }
        Log.d("mydebug","fingerFea.getId()="+fingerFea.getId());
        // Sends the whole feature string with its id; the reply arrives in onSetFingerprint.
        BleKeySdk.getInstance().setFingerprint(fingerFea.getId(),fingerFea.getFea());

    }

    /**
     * Returns null until onReadKeyInfo has succeeded.
     */
    public KeyInfo getKeyInfo(){
        return keyInfo;
    }

}
