/*
 * Runs a Bluetooth LE scan through BluetoothAdapter.startLeScan and passes each found device, with
 * its RSSI and scan record, to a BleScanCallback. With a nonzero scan period, starting a scan
 * posts a delayed Handler task that stops the scan and calls finishScan. The isScan flag guards
 * that task. A period of 0 scans until stopReceiver is called, and finishScan is never called in
 * that case. stopReceiver clears the flag and drops pending Handler tasks before it stops the
 * adapter scan.
 */
package com.dalreren.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.dalreren.sdk.utils.Log;

public class BluetoothLeScan {
    private static final String TAG = BluetoothLeScan.class.getSimpleName();

    private BluetoothAdapter mBluetoothAdapter;
    private boolean isScan;

    private long scanPeriod = 10000;
    private Handler mHandler;

    private BleScanCallback mBleScanCallback;

    public BluetoothLeScan(BluetoothAdapter adapter, long scanTime, BleScanCallback bleScanCallback) {
        mBluetoothAdapter = adapter;
        this.scanPeriod = scanTime;
        // The no-argument Handler binds to the Looper of the constructing thread, so this object
        // must be created on a thread that has a Looper.
        this.mHandler = new Handler();
        this.mBleScanCallback = bleScanCallback;
    }

    //蓝牙扫描的回调函数
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            Log.d(TAG, device.getName());
            mBleScanCallback.findBle(device, rssi, scanRecord);
        }
    };

    private void scanLeDevice(final boolean enable) {
        // A zero period means no timer: the scan is only started or stopped, and finishScan is
        // never reported.
        if (0 == scanPeriod) {
            if (enable)
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            else
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            return;
        }

        if (enable) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The body sets isScan to false, so it runs at most once. If stopReceiver has
                    // already cleared the flag, nothing happens here.
                    while (isScan) {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        mBleScanCallback.finishScan();
                        isScan = false;
                    }
                }
            }, scanPeriod);
            isScan = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Returns false without scanning when the adapter or the callback is null, and true once the
     * scan has been requested.
     */
    public boolean startReceiver() {
        if (mBluetoothAdapter == null) {
            return false;
        }

        if (mBleScanCallback == null) {
            return false;
        }

        scanLeDevice(true);
        return true;
    }

    public void stopReceiver() {
        isScan = false;
        // Drops the pending delayed stop, so it cannot end a scan started again before it is due.
        mHandler.removeCallbacksAndMessages(null);
        scanLeDevice(false);
    }
}
