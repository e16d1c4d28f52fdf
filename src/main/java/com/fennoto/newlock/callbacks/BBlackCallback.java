/*
 * Runs one Bluetooth key session whose goal is chosen by openType. init connects with codes
 * derived from the app guard, connect asks for key info, and the key info result then branches.
 * Types 7 and 8 only publish the key id, and a later createKey call writes the blacklist using
 * that id; type 9 sets online opening over a twenty-year window; type 10 resets the key when its
 * number matches the one passed to the activity. Progress goes out as Status events on the
 * EventBus, and init, connect and key-info failures dismiss the progress dialog and show a
 * message.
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
import com.fennoto.newlock.event.KeyFlagEvent;
import com.fennoto.newlock.event.KeyInfoEvent;
import com.fennoto.newlock.event.LockInfoEvent;
import com.fennoto.newlock.event.ResetKeyEvent;
import com.fennoto.newlock.ut.ToolKit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import rayo.blekey.sdk.bean.KeyInfoBean;
import rayo.blekey.sdk.bean.KeyReportInfoBean;
import com.dalreren.sdk.bean.ResultBean;
import rayo.blekey.sdk.ble.BleKeySdk;
import rayo.blekey.sdk.ble.BleKeySdkCallback;
import rayo.blekey.sdk.data.BlackListKeyInfo;
import rayo.blekey.sdk.data.KeyEventInfo;

public class BBlackCallback extends BaseCallback implements BleKeySdkCallback {
	private BleKeySdk mBleKeySdk;
	/**
	 * Set by a successful getKeyInfo; createKey sends it, so createKey must run after that
	 * callback.
	 */
	private int keyId;
	private int openType;
	private String keyno;
	/**
	 * Set on the first successful reset and never cleared, so each instance posts the recovery
	 * Status at most once.
	 */
	private boolean resetShown;

	public BBlackCallback(Activity context, ProgressDialog progressDialog, BleKeySdk bleKeySdk, int openType) {
		this.mBleKeySdk = bleKeySdk;
		this.context = context;
		this.progressDialog = progressDialog;
		this.openType = openType;
	}

	@Override
	public void init(ResultBean result) {
		if(result.isRet()){
			byte[] regCode = ToolKit.getInstance().getRegCode(JApplication.getInstance().getGuard());
			byte[] sysCode = ToolKit.getInstance().getSysCode(JApplication.getInstance().getGuard());
			mBleKeySdk.connect("RAYONICSBLEKEYV2".getBytes(), regCode, sysCode, 0, true);
			EventBus.getDefault().post(new Status(context.getString(R.string.init_sucess), new Date()));
		}else {
			progressDialog.dismiss();
			showMessage(context.getString(R.string.init_fail));
		}
	}

	@Override
	public void connect(ResultBean result) {
		if(result.isRet()){
			mBleKeySdk.getKeyInfo();
			EventBus.getDefault().post(new ConnectEvent(true));
			EventBus.getDefault().post(new Status(context.getString(R.string.connect_key_sucess), new Date()));
		}else{
			progressDialog.dismiss();
			showMessage(context.getString(R.string.connect_key_fail));
		}
	}

	@Override
	public void disConnect(ResultBean result) {
		
	}

	@Override
	public void getKeyInfo(final ResultBean<KeyInfoBean> resultBean) {
		if(resultBean.isRet()){
			// The branching below runs on the UI thread, where it reads the activity intent and
			// posts events.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					KeyInfoBean info = resultBean.getObj();
					keyId = info.getKeyId();
					keyno = "" + keyId;
					// Types 7 and 8 stop at publishing the id; the write happens only when
					// createKey is called.
					if(openType == 7 || openType == 8){
						EventBus.getDefault().post(new KeyInfoEvent("" + info.getKeyId()));
					} else
					if(openType == 9){
						// One Calendar serves both ends: minus ten years gives the begin, then
						// plus twenty gives ten years ahead of now.
						Calendar beginCal = Calendar.getInstance();
						beginCal.add(Calendar.YEAR, -10);
						Date beginDate = beginCal.getTime();
						
						beginCal.add(Calendar.YEAR, 20);
						Date endDate = beginCal.getTime();
						mBleKeySdk.setOnlineOpen(keyId, beginDate, endDate, 0, 1, null);
					}else if(openType == 10){
						String selectedKeyno = context.getIntent().getStringExtra("keyno");
						// The activity must carry a "keyno" extra; the decimal key id is compared
						// with it, ignoring case.
						if(selectedKeyno.equalsIgnoreCase(keyno)){
							mBleKeySdk.resetKey();
						}else {
							EventBus.getDefault().post(new Status(context.getString(R.string.keyno_mismatching), new Date()));
						}
					}
				}
			});
		}else{
			progressDialog.dismiss();
			showMessage(context.getString(R.string.get_key_info_fail));
		}
	}

	@Override
	public void setVerifyKey(ResultBean result) {
		
	}

	@Override
	public void setUserKey(ResultBean result) {
		
	}

	@Override
	public void setConstructionKey(ResultBean result) {
		
	}

	@Override
	public void setTraceKey(ResultBean result) {
		
	}

	@Override
	public void setSettingKey(ResultBean result) {
		
	}

	@Override
	public void setEmergencyKey(ResultBean result) {
		
	}

	@Override
	public void setElectricityKey(ResultBean result) {
		
	}

	@Override
	public void setAuxiliaryKey(ResultBean result) {
		
	}

	@Override
	public void setAuditKey(ResultBean result) {
		
	}

	@Override
	public void setOnlineOpen(ResultBean result) {
		// The dialog is dismissed whether or not the SDK call succeeded.
		progressDialog.dismiss();
		if(result.isRet()){
			EventBus.getDefault().post(new Status(context.getString(R.string.touch_lock_get_id), new Date()));
		}else{
			showMessage(context.getString(R.string.set_open_status_fail));
		}
	}

	@Override
	public void registerKey(ResultBean result) {
		
	}

	@Override
	public void setRegisterKey(ResultBean result) {
		
	}

	@Override
	public void setAdvancedKey(ResultBean result) {
		
	}

	@Override
	public void setBlackListKey(final ResultBean result) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(result.isRet()){
					Toast.makeText(context, 
							context.getString(R.string.done_to_download), 
							Toast.LENGTH_LONG).show();
					// openType - 6 maps type 7 to flag 1 and type 8 to flag 2.
					EventBus.getDefault().post(new KeyFlagEvent(keyno, openType - 6));
				}else {
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void readKeyEvent(ResultBean<KeyEventInfo> result) {
		
	}

	@Override
	public void cleanKeyEvent(ResultBean<KeyReportInfoBean> rb) {
		
	}

	@Override
	public void rssi(int rssi) {
		
	}

	@Override
	public void onReport(ResultBean<KeyReportInfoBean> rb) {
		// A wrong system code is detected by serializing the report to JSON with Gson and
		// searching for the text SYSTEM_CODE_ERROR; that check comes before isRet.
		String jstr = new Gson().toJson(rb.getObj());
		if(jstr.contains("SYSTEM_CODE_ERROR")){
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context,
							context.getString(R.string.system_code_not_match),
							Toast.LENGTH_LONG).show();
				}
			});
		}else if(rb.isRet()){
			// The lock id is captured as a decimal string before it is posted on the UI thread.
			final String newLockno = "" + rb.getObj().getLockId();
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(new LockInfoEvent(newLockno));
				}
			});
		}
	}

	@Override
	public void resetKey(ResultBean result) {
		// A failed reset closes the page. Type 10's first reset (after the key check) posts the
		// recovery status with the button; the button's reset posts ResetKeyEvent.
		if(!result.isRet()){
			showMessage(context.getString(R.string.failed_to_recover_from_loss));
		}else if(openType == 10 && !resetShown){
			resetShown = true;
			EventBus.getDefault().post(new Status(context.getString(R.string.recover_from_loss), 
					new Date(), true));
		} else {
			EventBus.getDefault().post(new ResetKeyEvent());
		}
	}

	/**
	 * Reads the "keys" extra; only type 7 sets a blacklist, so other types send the info object
	 * without one, under the fixed validity window set below.
	 */
	public void createKey(){
		BlackListKeyInfo info = new BlackListKeyInfo();
		ArrayList<String> list = context.getIntent().getStringArrayListExtra("keys");
		if(openType == 7){
			// each key number is stored as two bytes, low byte first
			byte[] blackList =new byte[list.size() * 2];
			// Each entry must parse as an int and keeps only its low 16 bits; for example, key 300
			// becomes bytes 0x2C, 0x01.
			for(int i = 0; i < list.size(); i++){
				int blackKeyno = Integer.valueOf(list.get(i));
				blackList[i * 2] = (byte) (blackKeyno & 0xff);
				blackList[i * 2 + 1] = (byte) (blackKeyno >> 8 & 0xff);
			}
			info.setBlackList(blackList);
		}
		Calendar startCal = Calendar.getInstance();
		// Calendar months count from zero, so 0 is January and 11 is December.
		startCal.set(2000, 0, 1, 0, 0, 0);
		Calendar endCal = Calendar.getInstance();
		endCal.set(2099, 11, 31, 23, 59,59);
		mBleKeySdk.setBlackListKey(keyId, info, startCal.getTime(), endCal.getTime());
		
	}
}
