/*
 * Reads a Bluetooth key's id and publishes it. init connects with codes derived from the app
 * guard, a successful connect requests key info, and the key info result posts the id as a
 * KeyInfoEvent on the UI thread before the connection is dropped. A failure at any of these steps
 * shows a message, and every other SDK callback does nothing.
 */
package com.fennoto.newlock.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;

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

public class BKeyInfoCallback extends BaseCallback implements BleKeySdkCallback {
	private BleKeySdk mBleKeySdk;

	public BKeyInfoCallback(Activity context, ProgressDialog progressDialog, BleKeySdk bleKeySdk) {
		this.mBleKeySdk = bleKeySdk;
		this.context = context;
		this.progressDialog = progressDialog;
	}

	@Override
	public void init(ResultBean result) {
		if(result.isRet()){
			byte[] regCode = ToolKit.getInstance().getRegCode(JApplication.getInstance().getGuard());
			byte[] sysCode = ToolKit.getInstance().getSysCode(JApplication.getInstance().getGuard());
			// Uses the same connection parameters as the blacklist session; the reg and sys codes
			// come from ToolKit applied to the application's guard.
			mBleKeySdk.connect("RAYONICSBLEKEYV2".getBytes(), regCode, sysCode, 0, true);
		}else {
			showMessage(context.getString(R.string.init_fail));
		}
	}

	@Override
	public void connect(ResultBean result) {
		if(result.isRet()){
			// The session continues only from here; a failed connect ends it after the message.
			mBleKeySdk.getKeyInfo();
		}else{
			showMessage(context.getString(R.string.connect_key_fail));
		}
	}

	@Override
	public void disConnect(ResultBean result) {
		
	}

	@Override
	public void getKeyInfo(final ResultBean<KeyInfoBean> resultBean) {
		if(resultBean.isRet()){
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					KeyInfoBean info = resultBean.getObj();
					// The id is posted as its decimal string.
					EventBus.getDefault().post(new KeyInfoEvent("" + info.getKeyId()));
				}
			});
		}else{
			showMessage(context.getString(R.string.get_key_info_fail));
		}
		// Runs on success and failure alike, right away on the callback's thread; the UI runnable
		// already holds resultBean, so its post does not depend on the link.
		mBleKeySdk.disconnect();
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
	public void setBlackListKey(ResultBean result) {
		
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
		
	}

	@Override
	public void resetKey(ResultBean result) {
		
	}
}
