/*
 * Settings screen that shows the device IMEI, the stored server address and the app version, and
 * opens the password change screen. The address comes from the first row of the PARAMTER table and
 * is shown empty when there is none. When the password screen returns RESULT_OK for its request
 * code, this screen closes and posts a LogoutEvent on the default EventBus.
 */
package com.fennoto.newlock.others;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.fennoto.c.R;
import com.fennoto.newlock.BaseActivity;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.event.LogoutEvent;
import com.fennoto.newlock.model.Paramter;
import com.fennoto.newlock.ut.DataHelper;
import com.fennoto.newlock.ut.ToolKit;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置
 */
public class ParamterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paramter);
		setHomeAndTitle();
		initView();
	}

	/**
	 * 显示设备号、服务器地址和版本号，并绑定按钮
	 */
	private void initView() {

		BootstrapLabel bootstrapLabel = findViewById(R.id.param_tv_deviceid);
		bootstrapLabel.setText(JApplication.getInstance().getImei());

		BootstrapLabel tv_adress = findViewById(R.id.param_tv_address);
		// limit(1) keeps unique() from throwing when the table holds more than one row; with no
		// rows it returns null.
		Paramter paramter = DataHelper.getInstance().getDaoSession().getParamterDao().queryBuilder().limit(1).unique();
		tv_adress.setText(paramter == null ? "" : paramter.getServeraddress());

		BootstrapLabel tv_version = findViewById(R.id.param_tv_ver);
		PackageInfo packageInfo = ToolKit.getInstance().getPackageInfo(this);
		// Cleared first so the label stays blank when package info cannot be read.
		tv_version.setText("");
		if (packageInfo != null) {
			tv_version.setText(getString(R.string.version_number) + packageInfo.versionName);
		}

		BootstrapButton updateButton = findViewById(R.id.param_btn_update);
		// Hidden with GONE, so the button takes no space and cannot be tapped.
		updateButton.setVisibility(View.GONE);
		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 立即更新
				update();
			}
		});

		BootstrapButton pwdButton = findViewById(R.id.param_btn_pwd);

		pwdButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 修改密码
				// 0x1001 is the request code that onActivityResult matches to recognise this
				// screen's result.
				startActivityForResult(new Intent(ParamterActivity.this,ChangePwdActivity.class),0x1001);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful password change triggers logout; leaving the password screen with back
		// gives RESULT_CANCELED and is ignored.
		if (requestCode==0x1001 && resultCode ==RESULT_OK){
			ParamterActivity.this.finish();
			// finish only requests closing and does not end this method, so the event is still
			// posted.
			EventBus.getDefault().post(new LogoutEvent());
		}
	}

	private void update(){

	}

	/**
	 * Returns true only when a context is given and an active network reports itself available; no
	 * active network gives false.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
}
