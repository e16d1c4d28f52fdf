// Stand-in for the x4a574d BLE-key SDK (a device SDK that isn't served): what a scan reports.
package com.x4a574d.bletools.callback;

import com.x4a574d.bletools.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice result);

    public abstract void onScanFinished(List<BleDevice> scanResults);
}
