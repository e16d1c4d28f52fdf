/*
 * Connects to the Bluetooth key given in the launch intent, adds each status message as a
 * time-stamped row in a list, and offers one action button in the list footer once the flow allows
 * it. The "type" extra picks the action: below 9 the button asks the key callback to create a key,
 * 9 asks for a numeric reason and sends a lock replacement to the server, and 10 resets the key
 * over Bluetooth. Progress comes back through EventBus subscriber methods on the main thread,
 * which check key or lock numbers with the server, set key flags or clear the lost-key record. A
 * success code from the server finishes the screen, and finish() disconnects the key and
 * unregisters from the bus. The progressDialog field is shared: each network or reset step
 * replaces it with a new dialog, and the key callbacks hold only the first one.
 */
package com.fennoto.newlock.blacklist;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.fennoto.c.R;
import com.fennoto.newlock.BaseActivity;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.blekey.bean.Status;
import com.fennoto.newlock.callbacks.BBlackCallback;
import com.fennoto.newlock.callbacks.CBlackCallback;
import com.fennoto.newlock.event.ConnectEvent;
import com.fennoto.newlock.event.KeyFlagEvent;
import com.fennoto.newlock.event.KeyInfoEvent;
import com.fennoto.newlock.event.LockInfoEvent;
import com.fennoto.newlock.event.ResetKeyEvent;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.KeyInfo;
import com.fennoto.newlock.http.bean.LockInfo;
import com.fennoto.newlock.http.bean.Record;
import com.fennoto.newlock.http.bean.ReplaceLock;
import com.fennoto.newlock.model.Guard;
import com.fennoto.newlock.ut.ToolKit;
import com.x4a574d.bletools.data.BleDevice;
import com.dalreren.sdk.utils.HexUtil;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rayo.blekey.sdk.ble.BleKeySdk;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KeyOperateActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private KeyOperateAdapter controlAdapter;
    private View footer_view;

    /**
     * Replaced in onCreate by the "keyno" extra; rmBlackKey sends this number to clear the key's
     * lost-key record.
     */
    private String keyno = "0";
    /**
     * Set only after verifyLock finds the lock on the server; showReason passes it to replaceLock
     * as the replacement lock number.
     */
    private String newLockno = "";
    private BluetoothDevice mBluetoothDevice;
    private String mMac;
    /**
     * Holds the "type" extra, which picks the footer button's action and label and is passed to
     * the key callback.
     */
    private int openType = 0;
    private Boolean isConnected = false;

    /**
     * Chooses between the per-screen BleKeySdk with its BBlackCallback and the shared singleton
     * SDK with its CBlackCallback; onCreate sets it to true before any branch reads it.
     */
    private Boolean is2000B;
    private BleKeySdk mBleKeySdk;
    /**
     * Shared by all steps: setKeyFlag, replaceLock and resetKey each replace it, so dismiss() acts
     * on the newest dialog.
     */
    private ProgressDialog progressDialog;
    private BBlackCallback bBlackCallback;
    private CBlackCallback cBlackCallback;
    private boolean menu_show = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_empty_view);

        setHomeAndTitle();

        // Paired with the unregister in finish(), so the subscriber methods below receive events
        // only while this screen is active.
        EventBus.getDefault().register(this);

        is2000B = true;

        progressDialog = new ProgressDialog(KeyOperateActivity.this);

        // getExtras() must not be null. A missing "type" reads as 0, and 0 < 9 selects the
        // create-key action.
        openType = getIntent().getExtras().getInt("type");
        keyno = getIntent().getStringExtra("keyno");

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        controlAdapter = new KeyOperateAdapter(new ArrayList<>());
        mRecyclerView.setAdapter(controlAdapter);

        // The first branch needs a BluetoothDevice in "ble_device" and a fresh SDK instance; the
        // second needs a BleDevice there and uses the singleton SDK.
        if (is2000B) {
            mBluetoothDevice = (BluetoothDevice) getIntent().getExtras().get("ble_device");
            mMac = mBluetoothDevice.getAddress();
            mBleKeySdk = new BleKeySdk();
            // The callback gets the first progress dialog; dialogs created later by this activity
            // are not passed to it.
            bBlackCallback = new BBlackCallback(this, progressDialog, mBleKeySdk, openType);
            mBleKeySdk.init(KeyOperateActivity.this, mMac, "", bBlackCallback);
        } else {
            mMac = ((BleDevice) getIntent().getExtras().get("ble_device")).getMac();
            cBlackCallback = new CBlackCallback(this, progressDialog, openType);
            com.x4a574d.blekey.BleKeySdk.getInstance().setBleKeyCallback(cBlackCallback);
            Guard guard = JApplication.getInstance().getGuard();
            // The connection password is the guard's syscode and app password run through
            // ToolKit's decode with length 10, then hex-encoded; the last connect argument is 0
            // when isZh() is true and 1 otherwise.
            String pwd = HexUtil.encodeHexStr(ToolKit.getInstance().getDecode(guard.getSyscode(), guard.getApppwd(), 10));
            com.x4a574d.blekey.BleKeySdk.getInstance().connectToKey(mMac, pwd, isZh()? 0 : 1);
            menu_show = true;
        }

        // Stays visible until addFooter or another handler dismisses it.
        if (progressDialog != null) progressDialog.show();

        // Inflated against the list's parent without attaching it; it appears only when addFooter
        // adds it to the adapter.
        footer_view = getLayoutInflater().inflate(R.layout.footer_layout, (ViewGroup) mRecyclerView.getParent(), false);
        footer_view.findViewById(R.id.btn_op).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 0 to 8 create a key; 9 and 10 fail this test and are handled by the chain
                // below, so a click runs exactly one action.
                if (openType < 9) {
                    if (is2000B) {
                        bBlackCallback.createKey();
                    } else {
                        cBlackCallback.createKey();
                    }
                }
                if (openType == 10) {
                    resetKey();
                }else if (openType == 9){
                    showReason();
                }
            }
        });

        // Only types 9 and 10 relabel the button; the create types keep the label from the footer
        // layout.
        if (openType == 9) ((BootstrapButton) footer_view.findViewById(R.id.btn_op)).setText(getString(R.string.replace));
        else if (openType == 10) ((BootstrapButton) footer_view.findViewById(R.id.btn_op)).setText(getString(R.string.recover_from_loss));
    }

    /**
     * The input accepts digits only and does not allow empty input; the text is read from the edit
     * field when OK is pressed, not in the input callback.
     */
    private void showReason(){
        new MaterialDialog.Builder(this)
                .title(getString(R.string.replace_reason))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input("", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        String reason = dialog.getInputEditText().getText().toString();
                        // The old lock number comes from the "lockno" extra and the new one from
                        // newLockno, set earlier by verifyLock.
                        String lockno = getIntent().getStringExtra("lockno");
                        replaceLock(lockno, newLockno, reason);
                    }
                })
                .positiveText(getString(R.string.ok))
                .negativeText(getString(R.string.cancle))
                .show();
    }

    /**
     * Dismisses the current progress dialog and adds the footer only when none is attached, so
     * repeated events never show two buttons.
     */
    private void addFooter() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        if (controlAdapter.getFooterLayoutCount() <= 0) controlAdapter.addFooterView(footer_view);
    }

    @Override
    public void finish() {
        Log.d("mydebug","finish , finish!!!");
        if (is2000B) {
            mBleKeySdk.disconnect();
        } else {
            com.x4a574d.blekey.BleKeySdk.getInstance().disconnectFromKey();
        }

        EventBus.getDefault().unregister(this);
        super.finish();
    }

    /**
     * Appends a status row; runOnUiThread runs the add at once when already on the main thread and
     * queues it otherwise.
     */
    private void showStatus(final Status status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                controlAdapter.addData(status);
            }
        });
    }

    /**
     * Shows a new progress dialog, then finishes the screen on result code 0; any other code shows
     * a toast such as "failed… (3)", and a null body only dismisses the dialog.
     */
    private void setKeyFlag(String keyid, int flag) {
        progressDialog = new ProgressDialog(KeyOperateActivity.this);
        progressDialog.show();
        RestfulClient.getClient().setKeyFlag(JApplication.getInstance().getGuard().getToken(), keyid, flag)
                .enqueue(new Callback<Record<String>>() {
                    @Override
                    public void onResponse(Call<Record<String>> call, Response<Record<String>> response) {
                        progressDialog.dismiss();
                        Record<String> result = response.body();
                        if (result != null) {
                            if (result.getResultCode() == 0) {
                                finish();
                            } else {
                                Toast.makeText(KeyOperateActivity.this, getString(R.string.failed_to_setup_key) + "(" + result.getResultCode() + ")", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Record<String>> call, Throwable t) {
                        Log.d("mydebug", "setKey onFailure " + t.toString());
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Sends the new lock number and reason for the old lock; code 0 finishes the screen, another
     * code is shown in a toast, and a network failure only dismisses the dialog.
     */
    private void replaceLock(String lockno, String newLock, String reason){
        progressDialog = new ProgressDialog(KeyOperateActivity.this);
        progressDialog.show();
        ReplaceLock replaceLock = new ReplaceLock(newLock, reason);
        RestfulClient.getClient().replaceLock(JApplication.getInstance().getGuard().getToken(), lockno, replaceLock)
                .enqueue(new Callback<Record<String>>() {
                    @Override
                    public void onResponse(Call<Record<String>> call, Response<Record<String>> response) {
                        progressDialog.dismiss();
                        Record<String> result = response.body();
                        if (result != null) {
                            if (result.getResultCode() == 0) {
                                finish();
                            } else {
                                Toast.makeText(KeyOperateActivity.this, getString(R.string.failed_to_replace) + "(" + result.getResultCode() + ")", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Record<String>> call, Throwable t) {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * When the server returns no data for the lock, the footer is removed so the replace button
     * cannot be used. Otherwise the lock read is kept as the new lock number, and the lock name
     * from the "lockname" extra is shown along with the button.
     */
    private void verifyLock(String lockid) {
        RestfulClient.getClient().getLockInfo(JApplication.getInstance().getGuard().getToken(), lockid)
                .enqueue(new Callback<Record<LockInfo>>() {
                    @Override
                    public void onResponse(Call<Record<LockInfo>> call, Response<Record<LockInfo>> response) {
                        // A missing body adds a network-error row and leaves the footer as it is.
                        if (response.body() == null) {
                            showStatus(new Status(getString(R.string.netword_error), new Date()));
                            return;
                        }
                        LockInfo lockinfo = response.body().getData();
                        if (lockinfo == null) {
                            showStatus(new Status(getString(R.string.nonexistent_lock), new Date()));
                            // Removing the footer takes away the replace button, so an unknown
                            // lock cannot be submitted.
                            if (controlAdapter.getFooterLayoutCount() > 0) controlAdapter.removeFooterView(footer_view);
                        } else {
                            newLockno = lockid;
                            String name = getIntent().getStringExtra("lockname");
                            showStatus(new Status(getString(R.string.replace_lock) + " " + name, new Date()));
                            addFooter();
                        }
                    }

                    @Override
                    public void onFailure(Call<Record<LockInfo>> call, Throwable t) {
                        showStatus(new Status(getString(R.string.netword_error), new Date()));
                    }
                });
    }

    /**
     * Looks up the key on the server: status 0 adds a "create key" prompt (white for type 8, black
     * otherwise) and the footer; any other status adds a row such as "key status 2" with no
     * button.
     */
    private void verifyKey(String keyid) {
        RestfulClient.getClient().getKeyInfo(JApplication.getInstance().getGuard().getToken(), keyid)
                .enqueue(new Callback<Record<KeyInfo>>() {
                    @Override
                    public void onResponse(Call<Record<KeyInfo>> call, Response<Record<KeyInfo>> response) {
                        if (response.body() == null) {
                            showStatus(new Status(getString(R.string.netword_error), new Date()));
                            return;
                        }
                        KeyInfo keyInfo = response.body().getData();
                        if (keyInfo != null) {
                            if (keyInfo.getKeystatus() == 0) {
                                String prompt = getString(R.string.please_create_black_key);
                                if (openType == 8) prompt = getString(R.string.please_create_white_key);
                                showStatus(new Status(prompt, new Date()));
                                addFooter();
                            } else {
                                showStatus(new Status(getString(R.string.key_status) + " " + keyInfo.getKeystatus(), new Date()));
                            }
                        } else {
                            showStatus(new Status(getString(R.string.nonexistent_key), new Date()));
                        }
                    }

                    @Override
                    public void onFailure(Call<Record<KeyInfo>> call, Throwable t) {
                        showStatus(new Status(getString(R.string.netword_error), new Date()));
                    }
                });
    }

    /**
     * Starts the Bluetooth reset with a new progress dialog; the outcome is not handled here, and
     * the server step runs later in onResetKeyEvent.
     */
    private void resetKey() {
        progressDialog = new ProgressDialog(KeyOperateActivity.this);
        progressDialog.show();
        if (is2000B) {
            mBleKeySdk.resetKey();
        } else {
            com.x4a574d.blekey.BleKeySdk.getInstance().clearBlocklistFlag();
        }
    }

    /**
     * Dismisses the current dialog, the one created by resetKey if that was the last step. Code 0
     * finishes the screen; unlike the other requests, a network failure also shows a toast.
     */
    private void rmBlackKey() {
        RestfulClient.getClient().rmBlackKey(JApplication.getInstance().getGuard().getToken(), keyno)
                .enqueue(new Callback<Record<String>>() {
                    @Override
                    public void onResponse(Call<Record<String>> call, Response<Record<String>> response) {
                        progressDialog.dismiss();
                        Record<String> result = response.body();
                        if (result != null) {
                            if (result.getResultCode() == 0) {
                                finish();
                            } else {
                                Toast.makeText(KeyOperateActivity.this, getString(R.string.failed_to_recover_from_loss) + "(" + result.getResultCode() + ")", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Record<String>> call, Throwable t) {
                        Toast.makeText(KeyOperateActivity.this, getString(R.string.netword_error), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Logs the status, and the event's getAddfooter flag decides whether the action button should
     * now appear.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusEvent(Status event) {
        showStatus(event);
        if (event.getAddfooter()) addFooter();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyFlagEvent(KeyFlagEvent event) {
        // Stores the flag for the given key on the server; success finishes the screen.
        setKeyFlag(event.getKeyId(), event.getFlag());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetKeyEvent(ResetKeyEvent event) {
        // The key has been reset over Bluetooth, so this removes its lost-key record on the
        // server.
        rmBlackKey();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockInfoEvent(LockInfoEvent event) {
        // Checks the lock id on the server before the replace button is offered.
        verifyLock(event.getLockId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyInfoEvent(KeyInfoEvent event) {
        // Checks the key id on the server before the create button is offered.
        verifyKey(event.getKeyId());
    }

    @Subscribe(threadMode =ThreadMode.MAIN)
    public void onConnectEvent(ConnectEvent event) {
        // Records the latest connection state carried by the event.
        isConnected = event.isConnected();
    }
}
