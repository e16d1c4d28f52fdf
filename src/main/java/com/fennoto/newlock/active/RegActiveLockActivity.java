/*
 * Registers an active lock with the server from a Bluetooth device chosen on the previous screen.
 * On start it opens an FSU session; the init and connect callbacks read the device id and MAC into
 * lockId and lockSN, then end the session. On 2000B setups, a tap on the ll row creates a key SDK,
 * fetches a lock number from the server and, once confirmed, writes it to the key as a setting
 * key. lockId, lockSN and keyId are shared state that LockInfoEvent posts also fill. btn_reg sends
 * their current values with the typed name.
 */
package com.fennoto.newlock.active;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.dalreren.sdk.bean.FsuBasicBean;
import com.dalreren.sdk.bean.ResultBean;
import com.dalreren.sdk.sdk.BleSimpleFsuSdkCallback;
import com.dalreren.sdk.sdk.BleSimpleSimpleFsuSdk;
import com.fennoto.c.R;
import com.fennoto.newlock.BaseActivity;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.blekey.bean.Factoryno;
import com.fennoto.newlock.callbacks.BRegLockCallback;
import com.fennoto.newlock.event.LockInfoEvent;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.LockInfo;
import com.fennoto.newlock.http.bean.Record;
import com.fennoto.newlock.ut.ToolKit;
import com.x4a574d.bletools.data.BleDevice;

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

public class RegActiveLockActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "mydebug";

    /**
     * Read from the intent extra in initData; its address becomes mMac, which both SDKs use.
     */
    private BluetoothDevice mBluetoothDevice;

    private BleDevice mBleDevice;

    /**
     * Created on the first ll tap, and only when is2000B is true. setLockId needs it to be set,
     * and finish disconnects it if it exists.
     */
    private BleKeySdk mBleKeySdk;

    /**
     * True when the guard's getWmSdk() is false. It decides whether the ll row is wired and
     * whether btn_reg sends lockId as the serial.
     */
    private Boolean is2000B;

    private String mMac;
    private LockInfo lockInfo;

    /**
     * Lock id dialog built in showInputDlg; setLockId reads its input text, so the dialog must
     * exist first.
     */
    MaterialDialog dialog;
    private TextView tv_keyid;
    private TextView tv_key_serial;
    private EditText et_name;
    /**
     * Serial that btn_reg sends. It comes from the FSU MAC, from a LockInfoEvent with status 0 or
     * 1, or from lockId on 2000B.
     */
    private String lockSN;
    private Boolean isConnected = false;
    /**
     * Lock id that btn_reg sends. writeData, setLockId or a status 2 event sets it, and whichever
     * runs last wins.
     */
    private int lockId = 0;
    /**
     * Key id passed to setSettingKey, taken from a status -1 LockInfoEvent; it stays 0 until such
     * an event arrives.
     */
    private int keyId = 0;
    private Date begin;
    private Date end;

    /**
     * Reused by every setLockId call, each of which overwrites the lock id and sets group 1.
     */
    SettingKeyInfo settingKeyInfo = new SettingKeyInfo();

    /**
     * Shared by the FSU session, the factory number request and the key write, so each flow shows
     * and dismisses the same dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * FSU session created in initData; its callbacks run init, then connect, then disconnect.
     */
    private BleSimpleSimpleFsuSdk mBleSimpleFsuSdk;

    /**
     * Counts fallback connects. A first failure finds 0, raises it to 1 and retries; a second
     * failure finds 1 and disconnects. That gives at most two connect attempts, because nothing
     * here resets the count.
     */
    private int connectTimes = 0;

    /**
     * Only init, connect and disConnect do anything here. Every other FSU callback is left empty.
     */
    private BleSimpleFsuSdkCallback mBleSimpleFsuSdkCallback = new BleSimpleFsuSdkCallback() {
        @Override
        public void rssi(int rssi) {

        }

        @Override
        public void disConnect(ResultBean resultBean) {
            // The FSU session has ended, on success or after the retry has failed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }

        @Override
        public void init(ResultBean resultBean) {
            // Only a successful init opens the connection, using the system code built from the
            // guard; a failed init makes no further call.
            if (resultBean.isRet()) {
                byte[] systemCode = ToolKit.getInstance().getSysCode(JApplication.getInstance().getGuard());
                mBleSimpleFsuSdk.connect(systemCode, true);
            }
        }

        @Override
        public void connect(ResultBean resultBean) {
            if (resultBean.isRet()) {
                // If this callback runs off the main thread, writeData only queues its work, so
                // the disconnect below can start before the views update.
                writeData(resultBean);
                mBleSimpleFsuSdk.disconnect();
            } else {
                // A value of 0 means the guard's code was the only one tried so far.
                if (connectTimes <= 0) {
                    connectTimes++;
                    // retry once with the fixed fallback system code
                    byte[] systemCode = {0x36, 0x36, 0x36, 0x36};
                    mBleSimpleFsuSdk.connect(systemCode, true);
                } else {
                    // After the fallback also fails, the session ends so that disConnect dismisses
                    // the progress dialog.
                    mBleSimpleFsuSdk.disconnect();
                }

            }

        }

        @Override
        public void getWireless(ResultBean resultBean) {

        }

        @Override
        public void setWireless(ResultBean resultBean) {

        }

        @Override
        public void setNetworkTransfer(ResultBean resultBean) {

        }

        @Override
        public void getPpp(ResultBean resultBean) {

        }

        @Override
        public void getServer(ResultBean resultBean) {

        }

        @Override
        public void setServer(ResultBean resultBean) {

        }

        @Override
        public void setThresholdInfo(ResultBean resultBean) {

        }

        @Override
        public void getThresholdInfo(ResultBean resultBean) {

        }

        @Override
        public void readEvent(ResultBean resultBean) {

        }

        @Override
        public void setSystemCode(ResultBean resultBean) {

        }

        @Override
        public void setDeviceId(ResultBean resultBean) {

        }

        @Override
        public void enableWarn(ResultBean resultBean) {

        }

        @Override
        public void restart(ResultBean resultBean) {

        }

        @Override
        public void reset(ResultBean resultBean) {

        }

        @Override
        public void getFsuStatus(ResultBean resultBean) {

        }

        @Override
        public void onReport(ResultBean resultBean) {

        }

        @Override
        public void onlineOpen(ResultBean resultBean) {

        }

        @Override
        public void askRemoteOpen(ResultBean resultBean) {

        }

        @Override
        public void setBleName(ResultBean resultBean) {

        }

        @Override
        public void setRtmpInfo(ResultBean resultBean) {

        }

        @Override
        public void getRtmpInfo(ResultBean resultBean) {

        }

        @Override
        public void setNbiotInfo(ResultBean resultBean) {

        }

        @Override
        public void setLoraInfo(ResultBean resultBean) {

        }

        @Override
        public void getLoraInfo(ResultBean resultBean) {

        }

        @Override
        public void getSimInfo(ResultBean resultBean) {

        }
    };
    /**
     * Intent extra key for the BluetoothDevice. SelectActivity puts the scanned device under this
     * key and initData reads it back.
     */
    public static final String EXTRA_BLE_DEVICE = "ble_device";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_active_lock);
        setHomeAndTitle();
        // Set before initView, which reads it to decide whether to wire the ll row.
        is2000B = !JApplication.getInstance().getGuard().getWmSdk();
        // Pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        // Runs after initView because it writes into et_name, which initView looks up.
        initData();
    }

    @Override
    public void finish() {
        // Disconnects the key SDK on every finish path, including the Cancel button after a
        // successful registration.
        if (mBleKeySdk != null) {
            mBleKeySdk.disconnect();
        }
        super.finish();
    }

    private void initView() {
       ((BootstrapButton)findViewById(R.id.btn_reg)).setOnClickListener(this);
        ((BootstrapButton)findViewById(R.id.btn_bind)).setOnClickListener(this);
        et_name = findViewById(R.id.et_name);
        tv_keyid = findViewById(R.id.tv_keyid);
        tv_key_serial = findViewById(R.id.tv_key_serial);
        progressDialog = new ProgressDialog(this);
        // Shown at once to cover the FSU session that initData starts; disConnect dismisses it.
        progressDialog.show();
        if (is2000B) {
            ((LinearLayout) findViewById(R.id.ll)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key that writes the lock number, created as RegLockActivity creates it.
                    if (mBleKeySdk == null) {
                        mBleKeySdk = new BleKeySdk();
                        mBleKeySdk.init(RegActiveLockActivity.this, mMac, "", new BRegLockCallback(RegActiveLockActivity.this, progressDialog, mBleKeySdk));
                    }
                    // Runs on every tap, so each tap asks the server for a lock number again,
                    // while the key SDK is created only once.
                    keysFactoryno();
                }
            });
        }

    }

    /**
     * Shows the server's lock number in a disabled field, so the user can only confirm or cancel.
     * The onInput callback does nothing; only the positive button leads on to setLockId.
     */
    private void showInputDlg(int lockNo) {
        dialog = new MaterialDialog.Builder(this)
                .title("lock id")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input("lock id (1..60000)", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                }).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        setLockId();
                    }
                }).positiveText(getString(R.string.ok))
                .negativeText(getString(R.string.cancle))
                .show();

        // The text comes from an int, so setLockId can parse it; a zero or negative number from
        // the server fails its range check.
        dialog.getInputEditText().setText("" + lockNo);
        dialog.getInputEditText().setEnabled(false);
    }

    private void setLockId() {
        int id = Integer.valueOf(dialog.getInputEditText().getText().toString());
        // Accepts 1 to 60000 inclusive. Other values only show the toast.
        if (id > 0 && id <= 60000) {
            tv_keyid.setText("" + id);
            settingKeyInfo.setLockId(id);
            settingKeyInfo.setGroupId(1);
            progressDialog.setMessage(getString(R.string.set_key_status));
            progressDialog.show();
            lockId = id;

            // The setting key is valid from ten hours before now to ten hours after. At 12:00,
            // begin is 02:00 and end is 22:00 the same day.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, -10);
            begin = calendar.getTime();
            calendar.add(Calendar.HOUR_OF_DAY, 20);
            end = calendar.getTime();

            // Needs mBleKeySdk, which the ll click creates before keysFactoryno. keyId is whatever
            // the last status -1 event set, or 0.
            mBleKeySdk.setSettingKey(keyId, settingKeyInfo, begin, end);
        } else {
            Toast.makeText(RegActiveLockActivity.this, "lock id (1..60000)", Toast.LENGTH_LONG).show();
        }
    }

    private void keysFactoryno() {
        progressDialog.show();

        // Asks the server for the next lock number using the guard's token.
        RestfulClient.getClient().locksFactoryno(
                JApplication.getInstance().getGuard().getToken())
                .enqueue(new Callback<Record<Factoryno>>() {
                    @Override
                    public void onResponse(Call<Record<Factoryno>> call, Response<Record<Factoryno>> response) {
                        if (response.isSuccessful()) {
                            Record<Factoryno> record = response.body();
                            // A null body or null data shows no dialog, but the progress dialog is
                            // still dismissed below.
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
                        Toast.makeText(RegActiveLockActivity.this, RegActiveLockActivity.this.getText(R.string.netword_error), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void initData() {
        // Precondition: the intent carries EXTRA_BLE_DEVICE, as SelectActivity sets it.
        mBluetoothDevice = (BluetoothDevice) getIntent().getExtras().get(EXTRA_BLE_DEVICE);
        mMac = mBluetoothDevice.getAddress();
        // Prefills the name with the device name; the user can edit it before btn_reg.
        et_name.setText(mBluetoothDevice.getName());

        mBleSimpleFsuSdk = new BleSimpleSimpleFsuSdk();
        // Results arrive in mBleSimpleFsuSdkCallback, starting with init.
        mBleSimpleFsuSdk.init(this, mMac, "", mBleSimpleFsuSdkCallback);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * SDK callbacks may arrive off the main thread, so the views are updated through
     * runOnUiThread. The result object must be an FsuBasicBean, or the cast throws. The device id
     * (hex) and MAC are kept as lockId and lockSN for btn_reg.
     */
    private void writeData(ResultBean resultBean) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FsuBasicBean fsuBasicBean = (FsuBasicBean) resultBean.getObj();
                tv_keyid.setText(fsuBasicBean.getDeviceId());
                tv_key_serial.setText(fsuBasicBean.getMac());
                // Parses the device id as hex, so "3A98" gives 15000. The cast keeps only the low
                // 32 bits of larger ids.
                lockId = (int) Long.parseLong(fsuBasicBean.getDeviceId(), 16);
                lockSN = fsuBasicBean.getMac();
            }
        });

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_reg:
                // A cleared field or an unnamed device leaves this empty, and the check below
                // stops the request.
                String name = et_name.getText() == null ? "" : et_name.getText().toString();
                if (name.length() <= 0) {
                    Toast.makeText(RegActiveLockActivity.this, RegActiveLockActivity.this.getString(R.string.input_lock_name), Toast.LENGTH_LONG).show();
                    return;
                }
                // On 2000B the serial is lockId as decimal text. Otherwise lockSN is the MAC read
                // from the device, or the serial of a later LockInfoEvent.
                if (is2000B) {
                    lockSN = "" + lockId;
                }
                // Takes lockId and lockSN as they stand at the click. On a setup that is not
                // 2000B, lockSN is null if no MAC or serial has arrived yet.
                lockInfo = new LockInfo(lockId, lockSN, name);
                RestfulClient.getClient().regLocks(
                        JApplication.getInstance().getGuard().getToken(),
                        lockInfo)
                        .enqueue(new Callback<Record<LockInfo>>() {
                            @Override
                            public void onResponse(Call<Record<LockInfo>> call, Response<Record<LockInfo>> response) {
                                // Retrofit gives a null body for responses outside 2xx, so those
                                // end in the plain failure toast.
                                Record<LockInfo> record = response.body();
                                if (record != null) {
                                    // Result code 0 means success. Any other code is appended to
                                    // the failure text in parentheses, for example "(3)".
                                    if (record.getResultCode() == 0) {
                                        Toast.makeText(RegActiveLockActivity.this, RegActiveLockActivity.this.getString(R.string.submit_success), Toast.LENGTH_LONG).show();

                                        // OK only closes the dialog so that another lock can be
                                        // collected here; Cancel finishes the activity.
                                        new MaterialDialog.Builder(RegActiveLockActivity.this)
                                                .content(RegActiveLockActivity.this.getString(R.string.continue_to_collecting_lock_no))
                                                .positiveText(R.string.ok)
                                                .negativeText(R.string.cancle)
                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        finish();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        Toast.makeText(RegActiveLockActivity.this, RegActiveLockActivity.this.getString(R.string.submit_fail) + "(" + record.getResultCode() + ")", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(RegActiveLockActivity.this, RegActiveLockActivity.this.getString(R.string.submit_fail), Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<Record<LockInfo>> call, Throwable t) {
                                Toast.makeText(RegActiveLockActivity.this, RegActiveLockActivity.this.getString(R.string.submit_fail) + "->" + t.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                break;


            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onKeyInfoEvent(LockInfoEvent event) {
        // The status selects which state the event fills; statuses not listed are ignored.
        switch (event.getStatus()) {
            case -1:
                // Only keyId changes and nothing is displayed; the lock id text is parsed as a
                // decimal number.
                keyId = Integer.valueOf(event.getLockId());
                break;
            case 2:
                // Overrides any lockId set earlier by writeData or setLockId.
                lockId = Integer.valueOf(event.getLockId());
                tv_keyid.setText(lockId + "");
                break;
            case 1:
                lockSN = event.getSerial();
                tv_key_serial.setText(lockSN);
                break;
            case 0:
                // Status 0 uses the event's lock id text as the serial and leaves the int lockId
                // unchanged.
                lockSN = event.getLockId();
                tv_key_serial.setText(event.getLockId());
                tv_keyid.setText(event.getLockId());
                break;
            default:
                break;
        }
    }

}
