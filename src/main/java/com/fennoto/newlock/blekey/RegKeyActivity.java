/*
 * Registers a Bluetooth key: it connects to the device passed in the intent, waits for a
 * KeyInfoEvent that fills the screen and builds keyInfo, then lets the user write a system code to
 * the key and submit it to the server. One of two SDKs is picked in onCreate from the guard's
 * getWmSdk flag, and is2000B selects the branch in every later method. On that path, tapping the
 * ll layout fetches a number from the server, shows it in a locked dialog and writes it to the key
 * as its id. The progress dialog opened in initView stays up until the event arrives.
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
import com.fennoto.newlock.callbacks.BRegKeyCallback;
import com.fennoto.newlock.callbacks.CRegKeyCallback;
import com.fennoto.newlock.event.KeyInfoEvent;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.KeyInfo;
import com.fennoto.newlock.http.bean.Record;
import com.fennoto.newlock.model.Guard;
import com.fennoto.newlock.ut.ToolKit;
import com.x4a574d.blekey.bean.RegisterKeyInfo;
import com.x4a574d.blekey.bean.SecretInfo;
import com.x4a574d.bletools.data.BleDevice;
import com.dalreren.sdk.utils.HexUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rayo.blekey.sdk.ble.BleKeySdk;
import rayo.blekey.sdk.data.SystemCodeKeyInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegKeyActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "mydebug";

    /**
     * Intent extra key. Its value must be a BluetoothDevice when is2000B is true and a BleDevice
     * otherwise, because initData casts it to one of these.
     */
    public static final String EXTRA_BLE_DEVICE = "ble_device";
    private BluetoothDevice mBluetoothDevice;
    private BleDevice mBleDevice;
    private BleKeySdk mBleKeySdk;
    private String mMac;
    private Boolean isConnected = false;
    protected ProgressDialog progressDialog;
    private EditText tv_name;
    private TextView tv_mac, tv_key_serial, tv_keyid, tv_key_time;
    /**
     * Created only by onKeyInfoEvent. setKeyId and the register button both dereference it, so
     * they need an event to have arrived first.
     */
    private KeyInfo keyInfo;
    MaterialDialog dialog;
    /**
     * True when the guard does not use the WM SDK. It chooses the per-activity mBleKeySdk over the
     * com.x4a574d singleton.
     */
    private Boolean is2000B;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regkey);
        setHomeAndTitle();
        Guard guard = JApplication.getInstance().getGuard();
        is2000B=!guard.getWmSdk();
        // Registered before initData starts connecting, so a KeyInfoEvent posted during the
        // connection reaches this subscriber. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // initView must run before initData because it creates progressDialog, which initData
        // passes into the SDK callback.
        initView();
        initData();
    }

    @Override
    public void finish() {
        // Disconnects through whichever SDK initData used. On the is2000B path, disconnect is only
        // called when isConnected is true.
        if(is2000B) {
            if (isConnected)
                mBleKeySdk.disconnect();
        }else{
            com.x4a574d.blekey.BleKeySdk.getInstance().disconnectFromKey();
        }
        super.finish();
    }

    private void initView() {
        ((BootstrapButton) findViewById(R.id.btn_reg)).setOnClickListener(RegKeyActivity.this);
        ((BootstrapButton) findViewById(R.id.btn_set_code)).setOnClickListener(RegKeyActivity.this);
        ((BootstrapButton) findViewById(R.id.btn_reset)).setOnClickListener(RegKeyActivity.this);
        ((BootstrapButton) findViewById(R.id.btn_reset)).setVisibility(View.GONE);
        tv_name = findViewById(R.id.tv_name);
        tv_mac = findViewById(R.id.tv_mac);
        tv_keyid = findViewById(R.id.tv_keyid);
        tv_key_serial = findViewById(R.id.tv_key_serial);
        tv_key_time = findViewById(R.id.tv_key_time);
        progressDialog = new ProgressDialog(this);
        // Shown at once and dismissed by onKeyInfoEvent, so it covers the wait until the key
        // reports its info.
        progressDialog.show();
        // Only the is2000B path lets the user fetch an id from the server and assign it.
        if (is2000B) {
            LinearLayout ll=findViewById(R.id.ll);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keysFactoryno();
                }
            });
        }
    }
    /**
     * The field is filled with nowno and disabled after show(), so the user can only confirm or
     * cancel. OK calls setKeyId, which reads the number back from the field.
     */
    private void showInputDlg(int nowno) {
        dialog = new MaterialDialog.Builder(this)
                .title("key id")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input("key id (1..60000)", "", false, new MaterialDialog.InputCallback() {
                    // Left empty because setKeyId reads the value straight from the field.
                    @Override public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {
                        setKeyId();
                    }

                })
                .positiveText(getString(R.string.ok))
                .negativeText(getString(R.string.cancle))
                .show();
        dialog.getInputEditText().setText(""+nowno);
        dialog.getInputEditText().setEnabled(false);
    }
    private void setKeyId() {
        // The field holds the server number as text, for example "125", which parses to 125.
        int keyid=Integer.valueOf(dialog.getInputEditText().getText().toString());
        // Ids outside 1..60000, such as 0 or 60001, only raise a toast, and nothing is written to
        // the key.
        if (keyid > 0 && keyid <= 60000) {
            // Writes the id to the key, with the current time passed as both dates.
            mBleKeySdk.setOnlineOpen(keyid, new Date(), new Date(), 1, 1, null);
            tv_keyid.setText("" + keyid);
            // keyno is updated so a later btn_set_code registers the key under this id. keyInfo is
            // updated so the register button submits it.
            keyno = keyid;
            keyInfo.setKeyno("" + keyid);
            keyInfo.setKeyid(keyid);

        } else {
            Toast.makeText(this, "key id (1..60000)", Toast.LENGTH_LONG).show();
        }
    }

    private void keysFactoryno() {
        progressDialog.show();
        RestfulClient.getClient().keysFactoryno(JApplication.getInstance().getGuard().getToken())
                .enqueue(new Callback<Record<Factoryno>>() {
                    @Override
                    public void onResponse(Call<Record<Factoryno>> call, Response<Record<Factoryno>> response) {
                        // sync_ok stays false for an unsuccessful HTTP status, a null body or null
                        // data, and each of these ends in the network-error toast.
                        boolean sync_ok = false;
                        if (response.isSuccessful()) {
                            Record<Factoryno> record = response.body();
                            if (record != null) {
                                Factoryno data = record.getData();
                                if (data != null) {
                                    int keyno = data.getKeyno();
                                    // Retrofit's enqueue delivers callbacks on the Android main
                                    // thread, so the dialog can be built here directly.
                                    showInputDlg(keyno);
                                    sync_ok = true;
                                }
                            }
                        }

                        if (!sync_ok) {
                            Toast.makeText(RegKeyActivity.this, getText(R.string.netword_error), Toast.LENGTH_LONG).show();
                        }
                        // Dismissed on both the success and the failure branch of onResponse.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Record<Factoryno>> call, Throwable t) {
                        progressDialog.dismiss();
                        Toast.makeText(RegKeyActivity.this, getText(R.string.netword_error) + "->" + t.toString(), Toast.LENGTH_LONG).show();
                    }
                });
    }
    private void initData() {
        if (is2000B) {
            // getExtras() must be non-null and hold EXTRA_BLE_DEVICE as a BluetoothDevice,
            // otherwise the cast or getAddress throws.
            Object device = getIntent().getExtras().get(EXTRA_BLE_DEVICE);
            mBluetoothDevice = (BluetoothDevice) device;
            mMac = mBluetoothDevice.getAddress();
            tv_name.setText(mBluetoothDevice.getName());
            mBleKeySdk = new BleKeySdk();
            // The callback receives the shared progressDialog, this SDK instance and the device
            // name.
            mBleKeySdk.init(this, mMac, "", new BRegKeyCallback(this, progressDialog, mBleKeySdk,mBluetoothDevice.getName()));
        } else {
            Object device = getIntent().getExtras().get(EXTRA_BLE_DEVICE);
            mBleDevice = (BleDevice) device;
            mMac = mBleDevice.getMac();
            tv_name.setText(mBleDevice.getName());
            com.x4a574d.blekey.BleKeySdk.getInstance().setBleKeyCallback(new CRegKeyCallback(this, progressDialog,mMac));
            Guard guard=JApplication.getInstance().getGuard();
            // Connection password: getDecode applied to the guard's syscode and apppwd, then
            // hex-encoded. btn_set_code repeats the same derivation for the secret info.
            String pwd= HexUtil.encodeHexStr(ToolKit.getInstance().getDecode(guard.getSyscode(), guard.getApppwd(),10));
            // The last argument is 0 when isZh() is true and 1 otherwise.
            com.x4a574d.blekey.BleKeySdk.getInstance().connectToKey(mMac,pwd, !isZh() ? 1 : 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the is2000B path owns an SDK instance to destroy. The other path uses the shared
        // singleton.
        if(is2000B)
            mBleKeySdk.destroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stays 1 until a KeyInfoEvent on the is2000B path replaces it with the key's id, or setKeyId
     * with the number it writes. It is then used by btn_set_code.
     */
    private int keyno = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reg: {
                // A null or empty name stops here with a toast, and no request is sent.
                String name = tv_name.getText() == null ? "" : tv_name.getText().toString();
                if (name.length() <= 0) {
                    Toast.makeText(this, getString(R.string.please_input_key_name), Toast.LENGTH_LONG).show();
                    return;
                }
                // The typed name replaces the name that came from the key's KeyInfoEvent.
                keyInfo.setKeyname(name);
                RestfulClient.getClient().regKey(JApplication.getInstance().getGuard().getToken(), keyInfo)
                        .enqueue(new Callback<Record<KeyInfo>>() {
                            @Override
                            public void onResponse(Call<Record<KeyInfo>> call, Response<Record<KeyInfo>> response) {
                                Record<KeyInfo> record = response.body();
                                if (record != null) {
                                    // Only result code 0 counts as success; it closes the
                                    // activity, and finish disconnects the key. Any other code is
                                    // appended to the toast, so code 3 shows the fail text
                                    // followed by "(3)".
                                    if (record.getResultCode() == 0) {
                                        Toast.makeText(RegKeyActivity.this, getString(R.string.submit_success), Toast.LENGTH_LONG).show();
                                        finish();
                                    } else {
                                        Toast.makeText(RegKeyActivity.this, getString(R.string.submit_fail) + "("+record.getResultCode()+")", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    // Retrofit returns a null body for a non-2xx response, and
                                    // that case gets the plain failure toast.
                                    Toast.makeText(RegKeyActivity.this, getString(R.string.submit_fail), Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<Record<KeyInfo>> call, Throwable t) {
                                Toast.makeText(RegKeyActivity.this, getString(R.string.submit_fail), Toast.LENGTH_LONG).show();
                            }
                        });
            }
            break;
            case R.id.btn_set_code: {
                progressDialog.show();
                if (is2000B) {
                    Calendar calendar = Calendar.getInstance();
                    // The registration window runs from now to eight hours later, so at 09:00 it
                    // ends at 17:00.
                    calendar.add(Calendar.HOUR_OF_DAY, 8);
                    SystemCodeKeyInfo systemCodeKeyInfo = new SystemCodeKeyInfo();
                    systemCodeKeyInfo.setNewSystemCode(ToolKit.getInstance().getSysCode(JApplication.getInstance().getGuard()));
                    // The old system code is a fixed four-byte array, and the new one is derived
                    // from the guard.
                    systemCodeKeyInfo.setOldSystemCode(new byte[]{0x36, 0x36, 0x36, 0x36});
                    // keyno is the key's id (last KeyInfoEvent or setKeyId), or 1 if none has arrived.
                    mBleKeySdk.setRegisterKey(keyno, systemCodeKeyInfo, new Date(), calendar.getTime());
                } else {
                    RegisterKeyInfo regInfo = new RegisterKeyInfo();
                    // The password list is left empty; only the secret info is filled.
                    regInfo.setPwds(new ArrayList<byte[]>());
                    Guard guard = JApplication.getInstance().getGuard();
                    String pwd = HexUtil.encodeHexStr(ToolKit.getInstance().getDecode(guard.getSyscode(), guard.getApppwd(), 10));
                    // Pairs a fixed string with the same hex password that initData used to
                    // connect.
                    SecretInfo secretInfo = new SecretInfo("FFFFFFFFFFFFFFFFFFFF", pwd);
                    regInfo.setSecretInfo(secretInfo);
                    Calendar calendar = Calendar.getInstance();
                    // Same window as the is2000B branch: from now until eight hours later.
                    calendar.add(Calendar.HOUR_OF_DAY, 8);
                    com.x4a574d.blekey.BleKeySdk.getInstance().setRegisterKey(new Date(),calendar.getTime(),regInfo);
                }
            }
            break;
            case R.id.btn_reset: {
                mBleKeySdk.resetKey();
            }
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyInfoEvent(KeyInfoEvent event) {
        tv_mac.setText(event.getBleflag());
        tv_keyid.setText(event.getKeyId());
        tv_key_serial.setText(event.getSerial());
        tv_key_time.setText(event.getKeyTime());
        if (is2000B) {
            // The key id must be a numeric string, otherwise Integer.valueOf throws
            // NumberFormatException.
            keyno = Integer.valueOf(event.getKeyId());
        }
        // A fresh KeyInfo replaces the old one, so a later event also overrides an id written by
        // setKeyId, both here and in keyno.
        keyInfo = new KeyInfo(event.getSerial(), event.getKeyName(), event.getKeyId());
        keyInfo.setBleflag(event.getBleflag());
        if (!is2000B) {
            // The key type is only recorded on the non-is2000B path.
            keyInfo.setKeytype(event.getDeviceType());
        }
        // Closes the dialog opened in initView or in keysFactoryno.
        progressDialog.dismiss();
    }
}
