/*
 * Returns a Bluetooth key: the activity connects to the key device passed in the intent, reads the
 * key's id, and reports that id to the server through givebackKey. Each step starts from the
 * previous BleKeySdk callback, so the order is connectToKey, then onConnectToKey calling
 * readKeyInfo, then onReadKeyInfo calling returnBackKey. Every outcome is added to the list as a
 * timestamped Status row. The progress dialog opened in onCreate is dismissed when a failure or
 * the server reply ends the sequence. isConnected and keyId carry state from the callbacks to
 * finish and to the return request.
 */
package com.fennoto.newlock.blekey;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennoto.c.R;
import com.fennoto.newlock.BaseActivity;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.blekey.bean.Status;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.Record;
import com.fennoto.newlock.model.Guard;
import com.fennoto.newlock.ut.ToolKit;
import com.x4a574d.blekey.BleKeySdk;
import com.x4a574d.blekey.bean.KeyInfo;
import com.x4a574d.blekey.bean.RecordBean;
import com.x4a574d.blekey.bean.RecordInfo;
import com.x4a574d.blekey.bean.Result;
import com.x4a574d.blekey.callback.BleKeyCallback;
import com.x4a574d.bletools.data.BleDevice;
import com.dalreren.sdk.utils.HexUtil;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetunBackActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private LockControlAdapter controlAdapter;
    private String mMac;
    private BleDevice mBleDevice;
    private ProgressDialog progressDialog;
    /**
     * Set only after a successful connection; finish uses it to decide whether to disconnect from
     * the key.
     */
    private Boolean isConnected=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_view);
        setHomeAndTitle();

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; showStatus appends each step's message as it happens.
        controlAdapter = new LockControlAdapter(new ArrayList<Status>());
        mRecyclerView.setAdapter(controlAdapter);

        progressDialog = new ProgressDialog(this);
        // Shown before the connection attempt and left open until a failure branch or the server
        // reply dismisses it.
        progressDialog.show();
        // Cast to BleDevice; ScanActivity's return-key path puts a BleDevice under this name on
        // either scan path.
        mBleDevice = (BleDevice) getIntent().getExtras().get("ble_device");
        mMac = mBleDevice.getMac();

        // Registered before connectToKey is called at the end of onCreate, so the result of that
        // call reaches it; only the connect, read-info, clear-records and blank-key callbacks act.
        BleKeySdk.getInstance().setBleKeyCallback(new BleKeyCallback() {
            @Override
            public void onConnectToKey(Result result) {
                if (result.isRet()) {
                    showStatus(new Status(getString(R.string.connect_key_sucess), new Date()));
                    // Set before reading the key, so finish disconnects even if the later steps
                    // fail.
                    isConnected=true;
                    BleKeySdk.getInstance().readKeyInfo();
                } else {
                    showStatus(new Status(getString(R.string.connect_key_fail), new Date()));
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onDisconnectFromKey(Result result) {

            }

            @Override
            public void onSetDateTime(Result result) {

            }

            @Override
            public void onClearRecords(Result result) {
                if (result.isRet()) {
                    showStatus(new Status(getString(R.string.succeed_to_clear_data), new Date()));
                    // After the records are cleared the key is blanked; onSetBlankKey then submits
                    // the return with the stored keyId.
                    BleKeySdk.getInstance().setBlankKey();

                } else {
                    showStatus(new Status(getString(R.string.failed_to_clear_data), new Date()));
                }
            }

            @Override
            public void onSetKeySecret(Result result) {

            }

            @Override
            public void onSetReadLockIdKey(Result result) {

            }

            @Override
            public void onReadKeyInfo(Result<KeyInfo> result) {
                if (result.isRet()) {
                    showStatus(new Status(result.getObj().getKeyId(), new Date()));
                    // Saved in the field so the blank-key callback can reuse it; the id itself is
                    // also shown as a status row.
                    keyId = result.getObj().getKeyId();
                    returnBackKey(keyId);
                } else {
                    showStatus(new Status(getString(R.string.read_key_information_failed), new Date()));
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReadKeyRecords(Result<RecordBean> result) {

            }

            @Override
            public void onSetUserKey(Result result) {

            }

            @Override
            public void onSetEventsKey(Result result) {

            }

            @Override
            public void onSetManagerKey(Result result) {

            }

            @Override
            public void onSetRegisterKey(Result result) {

            }

            @Override
            public void onSetSwitchLockTime(Result result) {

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
            public void onClearBlocklistFlag(Result result) {

            }

            @Override
            public void onSetOnline(Result result) {

            }

            @Override
            public void onSetBlankKey(Result result) {
                if (result.isRet()) {
                    showStatus(new Status(getString(R.string.succeed_to_set_blank_key), new Date()));
                    // Uses the keyId field saved by onReadKeyInfo, which stays empty until key
                    // info has been read.
                    returnBackKey(keyId);
                } else {
                    showStatus(new Status(getString(R.string.read_key_information_failed), new Date()));
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSetBlockListKey(Result result) {

            }

            @Override
            public void onReport(Result<RecordInfo> result) {

            }
        });
        Guard guard = JApplication.getInstance().getGuard();
        // The key password is ToolKit's decode of the guard's system code and app password, with
        // 10 as the third argument, sent as a hex string.
        String pwd = HexUtil.encodeHexStr(ToolKit.getInstance().getDecode(guard.getSyscode(), guard.getApppwd(), 10));
        // 1 is sent by default and 0 when isZh returns true.
        int languageType = 1;
        if (isZh()){
            languageType=0;
        }
        BleKeySdk.getInstance().connectToKey(mMac, pwd,languageType);
    }

    private String keyId ="";
    private void returnBackKey(String keyId) {
        // Reports the key id under the guard's token; a body result code of 0 counts as success,
        // while any other code or an unsuccessful HTTP status is shown as an upload failure.
        RestfulClient.getClient().givebackKey(JApplication.getInstance().getGuard().getToken(), keyId).enqueue(new Callback<Record<String>>() {
            @Override
            public void onResponse(Call<Record<String>> call, Response<Record<String>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getResultCode() == 0) {
                        showStatus(new Status(getString(R.string.give_back_key_successfully),new Date()));
                    } else {
                        showStatus(new Status(getString(R.string.data_upload_failed), new Date()));
                    }
                } else {
                    showStatus(new Status(getString(R.string.data_upload_failed), new Date()));
                }
                // Dismissed on every server reply, whether or not it succeeded.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<Record<String>> call, Throwable t) {
                // The throwable's message is appended to the network error text.
                showStatus(new Status(getString(R.string.internet_error) + t.getMessage(), new Date()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void finish() {
        // Disconnects only when a connection was made, before the activity is torn down.
        if (isConnected) {
            BleKeySdk.getInstance().disconnectFromKey();
        }
        super.finish();
    }

    private void showStatus(final Status status) {
        // Posted to the UI thread so the adapter is changed only on the main thread, whichever
        // thread delivers the SDK or network callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                controlAdapter.addData(status);
            }
        });
    }
}
