/*
 * Registers a lock: it connects to the Bluetooth device from the intent through one of two SDKs
 * chosen by the guard's getWmSdk flag. It gathers the lock's id and serial from LockInfoEvents and
 * submits a LockInfo with the typed name to the server. On the is2000B path, tapping the ll layout
 * fetches a lock number from the server, and confirming it writes a setting-key record with that
 * lock id to the device. Each event's status decides whether it fills lockSN, lockId or keyId.
 * After a successful submit, the activity stays open unless the user declines to continue.
 */
package com.fennoto.newlock.blekey;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.fennoto.c.R;
import com.fennoto.newlock.BaseActivity;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.blekey.bean.Factoryno;
import com.fennoto.newlock.callbacks.BRegLockCallback;
import com.fennoto.newlock.callbacks.CRegLockCallback;
import com.fennoto.newlock.event.LockInfoEvent;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.LockInfo;
import com.fennoto.newlock.http.bean.Record;
import com.fennoto.newlock.model.Guard;
import com.fennoto.newlock.ut.ToolKit;
import com.x4a574d.bletools.data.BleDevice;
import com.dalreren.sdk.utils.HexUtil;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rayo.blekey.sdk.ble.BleKeySdk;
import rayo.blekey.sdk.data.SettingKeyInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegLockActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True when the guard does not use the WM SDK. It chooses the per-activity mBleKeySdk over the
     * com.x4a574d singleton in each branch.
     */
    private Boolean is2000B;
    private static final String TAG = "mydebug";

    /**
     * Intent extra key. Its value must be a BluetoothDevice when is2000B is true and a BleDevice
     * otherwise, matching the casts in initData.
     */
    public static final String EXTRA_BLE_DEVICE = "ble_device";
    private BluetoothDevice mBluetoothDevice;
    private BleDevice mBleDevice;
    private BleKeySdk mBleKeySdk;
    private String mMac;
    private Boolean isConnected = false;
    private ProgressDialog progressDialog;
    private EditText et_name;
    private TextView tv_key_serial, tv_keyid;
    private LockInfo lockInfo;
    /**
     * Serial sent to the server. Status 0 and 1 events set it, and on the is2000B path the
     * register button overwrites it with lockId as text.
     */
    private String lockSN;
    MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reglock);
        setHomeAndTitle();
        Guard guard = JApplication.getInstance().getGuard();
        is2000B = !guard.getWmSdk();
        // Registered before initData starts connecting, so events posted during the connection
        // reach onKeyInfoEvent.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    @Override
    public void finish() {
        // Disconnects through whichever SDK initData connected with. On the is2000B path this
        // happens only when isConnected is true.
        if (is2000B) {
            if (isConnected)
                mBleKeySdk.disconnect();
        } else {
            com.x4a574d.blekey.BleKeySdk.getInstance().disconnectFromKey();
        }
        // Unregisters here as well, so the onDestroy that follows relies on its isRegistered check
        // to avoid a second unregister.
        EventBus.getDefault().unregister(this);
        super.finish();
    }

    private void initView() {
        ((BootstrapButton) findViewById(R.id.btn_reg)).setOnClickListener(RegLockActivity.this);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_keyid = (TextView) findViewById(R.id.tv_keyid);
        tv_key_serial = (TextView) findViewById(R.id.tv_key_serial);
        progressDialog = new ProgressDialog(this);
        // Within this class, only keysFactoryno dismisses it. initData also passes it to the SDK
        // callbacks.
        progressDialog.show();
        if (is2000B) {
            LinearLayout ll = findViewById(R.id.ll);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keysFactoryno();
                }
            });
        }
    }

    /**
     * The field is filled with lockno and disabled, so OK confirms the server's number unchanged
     * and calls setLockId.
     */
    private void showInputDlg(int lockno) {
        dialog = new MaterialDialog.Builder(this)
                .title("lock id")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input("lock id (1..60000)", "", false, new MaterialDialog.InputCallback() {
                    // Left empty because setLockId reads the value straight from the field.
                    @Override public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {
                        setLockId();
                    }

                })
                .positiveText(getString(R.string.ok))
                .negativeText(getString(R.string.cancle))
                .show();
        dialog.getInputEditText().setText("" + lockno);
        dialog.getInputEditText().setEnabled(false);
    }

    private void setLockId() {
        // Parses the locked field, for example "17" becomes 17.
        int lockNo = Integer.valueOf(dialog.getInputEditText().getText().toString());
        // Numbers outside 1..60000 get a toast, and nothing is sent to the device.
        if (lockNo > 0 && lockNo <= 60000) {
            tv_keyid.setText("" + lockNo);
            // settingKeyInfo is one shared field, so each confirmation overwrites its lock id and
            // sets group 1 again.
            settingKeyInfo.setLockId(lockNo);
            settingKeyInfo.setGroupId(1);
            progressDialog.setMessage(getString(R.string.set_key_status));
            progressDialog.show();
            // Stored for the register button, which sends it inside LockInfo.
            this.lockId = lockNo;
            Calendar begincalendar = Calendar.getInstance();
            // The window spans ten hours either side of now: at 12:00, begin is 02:00, and after
            // the +20 step end is 22:00.
            begincalendar.add(Calendar.HOUR_OF_DAY, -10);
            begin = begincalendar.getTime();
            begincalendar.add(Calendar.HOUR_OF_DAY, 20);
            end = begincalendar.getTime();
            // keyId stays 0 until a status -1 event supplies it, so confirming before that event
            // passes 0.
            mBleKeySdk.setSettingKey(keyId, settingKeyInfo, begin, end);
        } else {
            Toast.makeText(this, "lock id (1..60000)", Toast.LENGTH_LONG).show();
        }
    }

    private void keysFactoryno() {
        progressDialog.show();
        RestfulClient.getClient().locksFactoryno(JApplication.getInstance().getGuard().getToken())
                .enqueue(new Callback<Record<Factoryno>>() {
                    @Override
                    public void onResponse(Call<Record<Factoryno>> call, Response<Record<Factoryno>> response) {
                        // An unsuccessful response, a null body or null data shows no message; the
                        // progress dialog is simply dismissed.
                        if (response.isSuccessful()) {
                            Record<Factoryno> record = response.body();
                            if (record != null) {
                                Factoryno data = record.getData();
                                if (data != null) {
                                    int lockno = data.getLockno();
                                    showInputDlg(lockno);
                                }
                            }
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Record<Factoryno>> call, Throwable t) {
                        progressDialog.dismiss();
                        // A transport failure does show a network-error toast.
                        Toast.makeText(RegLockActivity.this, getText(R.string.netword_error), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Reused across confirmations rather than rebuilt. setLockId fills it before each
     * setSettingKey.
     */
    SettingKeyInfo settingKeyInfo = new SettingKeyInfo();

    private void initData() {
        if (is2000B) {
            // getExtras() must be non-null and hold EXTRA_BLE_DEVICE as a BluetoothDevice,
            // otherwise the cast or getAddress throws.
            Object device = getIntent().getExtras().get(EXTRA_BLE_DEVICE);
            mBluetoothDevice = (BluetoothDevice) device;
            mMac = mBluetoothDevice.getAddress();
            mBleKeySdk = new BleKeySdk();
            // The callback receives the shared progressDialog and this SDK instance.
            mBleKeySdk.init(this, mMac, "", new BRegLockCallback(this, progressDialog, mBleKeySdk));
        } else {
            Object device = getIntent().getExtras().get(EXTRA_BLE_DEVICE);
            mBleDevice = (BleDevice) device;
            mMac = mBleDevice.getMac();
            com.x4a574d.blekey.BleKeySdk.getInstance().setBleKeyCallback(new CRegLockCallback(this, progressDialog));
            Guard guard = JApplication.getInstance().getGuard();
            // Password: getDecode applied to the guard's syscode and apppwd, hex-encoded, in the
            // same form as on the key screen.
            String pwd = HexUtil.encodeHexStr(ToolKit.getInstance().getDecode(guard.getSyscode(), guard.getApppwd(), 10));
            // The last argument is 0 when isZh() is true and 1 otherwise.
            com.x4a574d.blekey.BleKeySdk.getInstance().connectToKey(mMac, pwd, !isZh() ? 1 : 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the is2000B path owns an SDK instance to destroy.
        if (is2000B)
            mBleKeySdk.destroy();
        // finish() unregisters; a destroy without it (e.g. a configuration change) does so here.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Starts at 0. A status 2 event or setLockId replaces it.
     */
    private int lockId = 0;
    /**
     * Starts at 0. Only a status -1 event replaces it.
     */
    private int keyId = 0;
    /**
     * The last validity window computed by setLockId.
     */
    private Date begin, end;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reg: {
                String name = et_name.getText() == null ? "" : et_name.getText().toString();
                // A null or empty name stops here with a toast, and no request is sent.
                if (name.length() <= 0) {
                    Toast.makeText(this, getString(R.string.input_lock_name), Toast.LENGTH_LONG).show();
                    return;
                }
                // On the is2000B path the serial becomes the lock id as text, so lockId 42 gives
                // "42", replacing any serial from a status 1 event.
                if (is2000B)
                    this.lockSN = this.lockId + "";
                // lockId is still 0 if neither a status 2 event nor setLockId has set it.
                lockInfo = new LockInfo(this.lockId, this.lockSN, name);

                RestfulClient.getClient().regLocks(JApplication.getInstance().getGuard().getToken(), lockInfo)
                        .enqueue(new Callback<Record<LockInfo>>() {
                            @Override
                            public void onResponse(Call<Record<LockInfo>> call, Response<Record<LockInfo>> response) {
                                Record<LockInfo> record = response.body();
                                if (record != null) {
                                    // Only result code 0 counts as success. Any other code is
                                    // appended to the fail toast, for example "(3)".
                                    if (record.getResultCode() == 0) {
                                        Toast.makeText(RegLockActivity.this, getString(R.string.submit_success), Toast.LENGTH_LONG).show();
                                        // Only the negative button finishes the activity. The
                                        // positive button has no handler, so the activity and its
                                        // connection stay open.
                                        new MaterialDialog.Builder(RegLockActivity.this)
                                                .content(getString(R.string.continue_to_collecting_lock_no))
                                                .positiveText(R.string.ok)
                                                .negativeText(R.string.cancle)
                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        finish();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        Toast.makeText(RegLockActivity.this, getString(R.string.submit_fail) + "(" + record.getResultCode() + ")", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    // Retrofit returns a null body for a non-2xx response, which
                                    // lands here.
                                    Toast.makeText(RegLockActivity.this, getString(R.string.submit_fail), Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<Record<LockInfo>> call, Throwable t) {
                                // Shows the throwable's message after the fail text.
                                Toast.makeText(RegLockActivity.this, getString(R.string.submit_fail) + "->" + t.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
            }
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyInfoEvent(LockInfoEvent event) {
        // Any status other than 0, 1, 2 and -1 is ignored.
        switch (event.getStatus()) {
            case 0: {
                // Status 0 uses the event's lock id as the serial and shows it in both views, but
                // leaves lockId unchanged.
                this.lockSN = event.getLockId();
                tv_key_serial.setText(event.getLockId());
                tv_keyid.setText(event.getLockId());
            }
            break;
            case 1: {
                // Status 1 takes the serial field instead, and only the serial view is updated.
                this.lockSN = event.getSerial();
                tv_key_serial.setText(event.getSerial());
            }
            break;
            case 2: {
                // Status 2 sets the numeric lock id used at submit. A non-numeric string throws
                // NumberFormatException.
                this.lockId = Integer.valueOf(event.getLockId());
                tv_keyid.setText("" + this.lockId);
            }
            break;
            case -1: {
                // Status -1 carries the key's id in the lock-id field, and it is stored as keyId
                // for setSettingKey.
                keyId = Integer.valueOf(event.getLockId());
            }
            break;
        }

    }
}
