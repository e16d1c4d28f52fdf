/*
 * Scans for nearby Bluetooth devices and lists each one once. On a tap it stops scanning and
 * routes the chosen device according to the type extra from the intent. Results come from one of
 * two scanners chosen by isWmSdk, the BluetoothLeScan receiver or BleKeySdk, and are posted
 * through BleHandler as ADD_ADAPTER messages so that addAdapterItem filters and deduplicates them
 * on the main thread. isScan tracks whether a scan is running and is shared by the scan button,
 * the lifecycle methods and the scan callbacks. Depending on type, the device is handed to another
 * activity or returned to the caller.
 */
package com.fennoto.newlock.blekey;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.fennoto.c.R;
import com.fennoto.newlock.BaseActivity;
import com.fennoto.newlock.model.Key;
import com.fennoto.newlock.model.Keydata;
import com.fennoto.newlock.task.TaskEditActivity;
import com.x4a574d.blekey.BleKeySdk;
import com.x4a574d.bletools.data.BleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.dalreren.sdk.ble.BleScanCallback;
import com.dalreren.sdk.ble.BluetoothLeScan;

public class ScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code for a scanned device that should be added to the list.
     */
    private static final int ADD_ADAPTER = 1;

    /**
     * Request code sent with the location permission request.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;
    /**
     * True while a scan runs; scanBle toggles on it, and onPause leaves it set so onResume can
     * restart the receiver.
     */
    private boolean isScan;
    private int type=0;// 0，控制 1，添加钥匙 2，添加锁 5，电子工卡 13，还钥匙
    /**
     * Chooses the BleKeySdk scanner when true and BluetoothLeScan when false; onCreate sets it to
     * false before initView and initData read it.
     */
    private Boolean isWmSdk;
    /**
     * 扫描到的蓝牙设备列表控件
     */
    private RecyclerView mLayoutScan;
    /**
     * 扫描按钮
     */
    private FloatingActionButton mBtnScan;

    /**
     * 蓝牙扫描器
     */
    private BluetoothLeScan mBluetoothLeScan;



    private LinearLayoutManager mBleLayoutManager;
    /**
     * 接收消息Handler
     */
    private BleHandler mBleHandler;
    /**
     * 用来存储所扫描到的设备，以便过滤
     */
    private HashMap<String, Object> mBluetoothDeviceHashMap;
    private BleAdapter mBleAdapter;
    /**
     * Read from the intent only when type is 0.
     */
    Keydata keydata;
    List<Key> keyList = new ArrayList<>();
    /**
     * 蓝牙扫描事件回调
     */
    private BleScanCallback mBleScanCallback = new BleScanCallback() {
        // Runs for every advertisement heard, including repeats; deduplication happens later in
        // addAdapterItem.
        @Override
        public void findBle(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            //更新列表
            mBleHandler.obtainMessage(ADD_ADAPTER, bluetoothDevice).sendToTarget();
        }

        @Override
        public void finishScan() {
            //完成扫描后调用
        }

        @Override
        public void openBluetooth() {
            //打开系统蓝牙
        }
    };
    /**
     * 蓝牙回调
     */
    private com.x4a574d.bletools.callback.BleScanCallback cBleScanCallback = new com.x4a574d.bletools.callback.BleScanCallback() {
        @Override
        public void onScanStarted(boolean success) {

        }

        @Override
        public void onScanning(BleDevice result) {
            // Same hand-off as the other scanner, through the handler to addAdapterItem.
            mBleHandler.obtainMessage(ADD_ADAPTER, result).sendToTarget();

        }

        @Override
        public void onScanFinished(List<BleDevice> scanResults) {
            // Resets the button and the flag when the SDK scan ends, so the next tap starts a new
            // scan.
            mBtnScan.hideProgress();
            isScan = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        setHomeAndTitle();
        checkPermissions();
        isWmSdk=false;
        initView();
        initData();
        // Read after initView and initData but before the delayed scan runs; addAdapterItem and
        // clickItem both branch on it.
        type=getIntent().getIntExtra("type",0);
        // Starts the first scan 200 ms later; the runnable runs on this thread after onCreate
        // returns, so type and keydata are already set by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scanBle();
            }
        },200);
        if(type==0){
            keydata=(Keydata)getIntent().getExtras().getSerializable("keydata");
            keyList=keydata.getKeylist();
        }
    }

    /**
     * 初始化页面控件，给列表设置适配器
     */
    private void initView() {
        mBtnScan = (FloatingActionButton) findViewById(R.id.btn_scan);
        mBtnScan.setMax(100);
        mBtnScan.setOnClickListener(this);
        //搜索设备
        mLayoutScan = (RecyclerView) findViewById(R.id.layout_scan);
        //添加适配器
        mBleLayoutManager = new LinearLayoutManager(this);
        // The adapter is told which scanner is in use, matching the object type the handler will
        // add.
        mBleAdapter = new BleAdapter(mOnClickButtonListener,isWmSdk);
        mLayoutScan.setAdapter(mBleAdapter);
        mLayoutScan.setLayoutManager(mBleLayoutManager);
        mLayoutScan.setItemAnimator(new DefaultItemAnimator());
    }

    private void initData() {
        if(!isWmSdk) {
            // Created only for the receiver scanner; when isWmSdk is true this field stays null,
            // and each use of it checks the same flag.
            mBluetoothLeScan = new BluetoothLeScan(BluetoothAdapter.getDefaultAdapter(), 0, mBleScanCallback);
        }
        // Created on the main thread, so messages from the scan callbacks are handled on the main
        // looper.
        mBleHandler = new BleHandler();
        isScan = false;
        mBluetoothDeviceHashMap = new HashMap<>();

    }



    @Override
    public void onPause() {
        super.onPause();
        // Stops the active scanner but keeps isScan true, so onResume restarts the receiver.
        if (isScan) {
            if(!isWmSdk) {
                mBluetoothLeScan.stopReceiver();
            }else{
                BleKeySdk.getInstance().stopScan();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the receiver scanner is restarted; an SDK scan stopped in onPause is not resumed.
        if (isScan&&!isWmSdk) {
            mBluetoothLeScan.startReceiver();
        }

    }


    private BleAdapter.OnClickButtonListener mOnClickButtonListener = new BleAdapter.OnClickButtonListener() {
        @Override
        public void onItemClick(final View view, Object item) {
            // The scan stops on every tap, even for a type that matches no branch in clickItem.
            stopScan();
            clickItem(item);
        }
    };

    private void clickItem(final Object item){
        Intent intent;
        // Types 0 and 3 open the lock control screen and forward all original extras, including
        // the keydata read for type 0.
        if(type==0||type==3) {//控制
            intent = new Intent(this, LockControlActivity.class);
            if(!isWmSdk) {
                intent.putExtra("ble_device", (BluetoothDevice) item);
            }else{
                intent.putExtra("ble_device", (BleDevice) item);
            }
            intent.putExtras(getIntent().getExtras());
            startActivity(intent);
        }else if(type==1){//添加钥匙
            intent = new Intent(this, RegKeyActivity.class);
            if(!isWmSdk) {
                intent.putExtra("ble_device", (BluetoothDevice) item);
            }else{
                intent.putExtra("ble_device", (BleDevice) item);
            }
            startActivity(intent);
        }else if(type==2){//添加锁
            intent = new Intent(this, RegLockActivity.class);
            if(!isWmSdk) {
                intent.putExtra("ble_device", (BluetoothDevice) item);
            }else{
                intent.putExtra("ble_device", (BleDevice) item);
            }
            startActivity(intent);
        }else if(type==5){//电子工卡
            // Types 5 and 13 finish this screen after starting the next one, unlike types 0 to 2.
            intent = new Intent(this, TaskEditActivity.class);
            if(!isWmSdk) {
                intent.putExtra("ble_device", (BluetoothDevice) item);
            }else{
                intent.putExtra("ble_device", (BleDevice) item);
            }
            startActivity(intent);
            finish();
        }else if(type==13){//还钥匙
            intent = new Intent(this, RetunBackActivity.class);
            // RetunBackActivity takes a BleDevice on either scan path.
            intent.putExtra("ble_device", isWmSdk ? (BleDevice) item : new BleDevice((BluetoothDevice) item));
            startActivity(intent);
            finish();
        }else if(type==7||type==8||type==9||type==10||type==11||type==12||type==100){//把选中的设备返回给调用方
            if(!isWmSdk) {
                setResult(RESULT_OK, new Intent().putExtra("ble_device", (BluetoothDevice) item));
            }else{
                BleDevice bleDevice=(BleDevice)item;
                Log.d("mydebug","mac === "+bleDevice.getMac());
                setResult(RESULT_OK, new Intent().putExtra("ble_device", bleDevice));
            }
            finish();
        }
    }


    private void scanBle() {
        if (!isWmSdk) {
            if (!isScan) {
                // A fresh map and an emptied adapter mean a new scan lists devices from the
                // previous scan again.
                mBluetoothDeviceHashMap.clear();
                mBluetoothDeviceHashMap = new HashMap<>();
                mBleAdapter.clean();
                mBluetoothLeScan.startReceiver();
                mBtnScan.setShowProgressBackground(true);
                mBtnScan.setIndeterminate(true);
                isScan = true;
            } else {
                mBluetoothLeScan.stopReceiver();
                mBtnScan.hideProgress();
                isScan = false;
            }
        }else{
            if (!isScan) {
                mBluetoothDeviceHashMap = new HashMap<>();
                mBleAdapter.clean();
                // onScanFinished resets isScan and the button when this scan ends.
                BleKeySdk.getInstance().startScan(10000,cBleScanCallback);
                mBtnScan.setShowProgressBackground(true);
                mBtnScan.setIndeterminate(true);
                isScan = true;
            } else {
                BleKeySdk.getInstance().stopScan();
                mBtnScan.hideProgress();
                isScan = false;
            }

        }
    }


    /**
     * 添加适配器
     * @param object
     */
    private void addAdapterItem(Object object) {
        if(!isWmSdk) {
            BluetoothDevice device = (BluetoothDevice) object;
            // Unnamed devices and names containing JWM are skipped for every type.
            if (device.getName() == null || device.getName().contains("JWM")) {

                return;
            }
            // The address map limits each device to one list row.
            if (mBluetoothDeviceHashMap.containsKey(device.getAddress())) {
                return;
            }
            String name;
            // Types 0 and 11 accept only names that, lowercased, start with b030 or contain the
            // second pattern; for example B030-01 becomes b030-01 and is kept, while a name with
            // neither pattern returns early. Type 12 accepts only names starting with rd070, and
            // other types accept any named device.
            if (type == 0||type==11) {
                name = device.getName();
                if ((name == null) || (name.length() <= 0) || ((name.toLowerCase().startsWith("b030") || name.toLowerCase().contains("rayonicskey")) == false)) {
                    return;
                }
            }else if(type==12){
                name = device.getName();
                if ((name == null) || (name.length() <= 0) || ((name.toLowerCase().startsWith("rd070") ) == false)) {
                    return;
                }
            }

            mBleAdapter.addItems(device);
            mBluetoothDeviceHashMap.put(device.getAddress(), device);
            // Scrolls to the newest row.
            mLayoutScan.scrollToPosition(mBleAdapter.getItemCount() - 1);
        }else{
            // This path applies no name filter, only MAC deduplication.
            BleDevice bleDevice=(BleDevice)object;
            if(mBluetoothDeviceHashMap.containsKey(bleDevice.getMac())){
                return;
            }
            mBleAdapter.addItems(bleDevice);
            mBluetoothDeviceHashMap.put(bleDevice.getMac(), bleDevice);
        }
    }

    private void checkPermissions() {
        // With Bluetooth off only a toast is shown, and no permission is requested.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Toast.makeText(this, "Open ble fail", Toast.LENGTH_LONG).show();
        } else {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION};
            List<String> deniedPermissionList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int isPermissionGranted = ContextCompat.checkSelfPermission(this, permission);
                if (isPermissionGranted == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permission);
                } else {
                    deniedPermissionList.add(permission);
                }
            }
            // Only the location permissions not yet granted are requested, in one batch under
            // REQUEST_CODE_PERMISSION_LOCATION.
            if (!deniedPermissionList.isEmpty()) {
                ActivityCompat.requestPermissions(this,
                        deniedPermissionList.toArray(new String[deniedPermissionList.size()]),
                        REQUEST_CODE_PERMISSION_LOCATION);
            }
        }
    }

    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                int sdkInt = Build.VERSION.SDK_INT;
                break;
            default:
                break;
        }
    }

    /**
     * Unlike scanBle this always stops the scanner, whether or not a scan is running.
     */
    private void stopScan() {
        if(!isWmSdk) {
            mBluetoothLeScan.stopReceiver();
        }else{
            BleKeySdk.getInstance().stopScan();
        }
        mBtnScan.hideProgress();
        isScan = false;
    }

    /**
     * 接收消息处理
     */
    private class BleHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The object is cast to the type of the scanner chosen by isWmSdk, matching what that
            // scanner's callback posted.
            if (msg.what == ADD_ADAPTER) {
                if(isWmSdk) {
                    addAdapterItem((BleDevice) msg.obj);
                }else{
                    addAdapterItem((BluetoothDevice) msg.obj);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.btn_scan){
            scanBle();
        }
    }
}
