// Stand-in for the x4a574d BLE-key SDK, whose key is a device: each MAC address has a simulated key
// in memory (its id from the MAC's last two octets, the lock it is held to from the two before, its
// type from the first two (05:04 is a fingerprint key), its secret and what was written to it).
// Every call answers through the registered callback, off the main thread; arming the key to open
// or to read a lock id is followed by the touch of a lock, as when the key is pressed to one. The
// scan goes through the Android Bluetooth adapter.
package com.x4a574d.blekey;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.x4a574d.blekey.bean.DateSection;
import com.x4a574d.blekey.bean.KeyInfo;
import com.x4a574d.blekey.bean.LockInfo4;
import com.x4a574d.blekey.bean.RecordInfo;
import com.x4a574d.blekey.bean.RegisterKeyInfo;
import com.x4a574d.blekey.bean.Result;
import com.x4a574d.blekey.bean.SecretInfo;
import com.x4a574d.blekey.bean.UserKeyInfo;
import com.x4a574d.blekey.bean.UserKeyInfo4;
import com.x4a574d.blekey.callback.BleKeyCallback;
import com.x4a574d.bletools.callback.BleScanCallback;
import com.x4a574d.bletools.data.BleDevice;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleKeySdk {
    private static final String BLANK_SECRET = "FFFFFFFFFFFFFFFFFFFF";
    private static final BleKeySdk INSTANCE = new BleKeySdk();
    private final Map<String, Key> keys = new HashMap<>();
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private BleKeyCallback callback;
    private Key key;
    private ScanCallback scan;

    private static class Key {
        final String[] octets;
        String secret = BLANK_SECRET;
        List<DateSection> sections = new ArrayList<>();
        List<String> locks = new ArrayList<>();
        List<String> blockList = new ArrayList<>();
        List<Integer> fingers = new ArrayList<>();
        volatile boolean away; // out of radio range: no link, no new secret

        Key(String mac) {
            octets = mac.split(":");
        }

        int part(int i) {
            return Integer.parseInt(octets[i] + octets[i + 1], 16);
        }
    }

    public static BleKeySdk getInstance() {
        return INSTANCE;
    }

    public void setBleKeyCallback(BleKeyCallback callback) {
        this.callback = callback;
    }

    /**
     * A blank key connects with code 1: its secret is still to be set. A wrong secret, or a key out
     * of range, gives -4118.
     */
    public void connectToKey(String mac, String secret, int lang) {
        answer(() -> {
            synchronized (keys) {
                key = keys.computeIfAbsent(mac.toUpperCase(), Key::new);
            }
            boolean blank = BLANK_SECRET.equals(key.secret);
            boolean ok = !key.away && (blank || key.secret.equalsIgnoreCase(secret));
            callback.onConnectToKey(result(ok, ok ? (blank ? 1 : 0) : -4118, null));
        });
    }

    public void disconnectFromKey() {
        answer(() -> callback.onDisconnectFromKey(result(true, 0, null)));
    }

    public void readKeyInfo() {
        answer(() -> callback.onReadKeyInfo(result(key != null, 0,
                key == null ? null : new KeyInfo(String.valueOf(key.part(4)), key.part(0), new Date()))));
    }

    public void setDateTime(Date date) {
        answer(() -> callback.onSetDateTime(result(key != null, 0, null)));
    }

    public void setKeySecret(SecretInfo info) {
        answer(() -> callback.onSetKeySecret(result(changeSecret(info), 0, null)));
    }

    public void setRegisterKey(Date begin, Date end, RegisterKeyInfo info) {
        answer(() -> callback.onSetRegisterKey(result(changeSecret(info.getSecretInfo()), 0, null)));
    }

    public void setUserKey(UserKeyInfo info, boolean online) {
        answer(() -> {
            key.sections = info.getSections();
            key.locks = info.getLocknos();
            callback.onSetUserKey(result(true, 0, null));
        });
    }

    public void setUserKey4(UserKeyInfo4 info, boolean online) {
        answer(() -> {
            key.sections = info.getSections();
            key.locks = new ArrayList<>();
            for (LockInfo4 lock : info.getLocks()) key.locks.add(lock.getLockno());
            callback.onSetUserKey(result(true, 0, null));
        });
    }

    /** Arms the key: the lock it is held to reports open, or why not. */
    public void setOnline() {
        answer(() -> {
            callback.onSetOnline(result(true, 0, null));
            String lock = key.locks.isEmpty() || "*".equals(key.locks.get(0)) ? String.valueOf(key.part(2)) : key.locks.get(0);
            boolean inTime = false;
            for (DateSection section : key.sections) inTime |= section.covers(new Date());
            int flag = !key.locks.contains(lock) && !key.locks.contains("*") ? 5 : inTime ? 0 : 6;
            callback.onReport(result(true, 0, new RecordInfo(flag, 1, lock, 0, new Date())));
        });
    }

    public void setReadLockIdKey() {
        answer(() -> {
            callback.onSetReadLockIdKey(result(true, 0, null));
            callback.onReport(result(true, 0, new RecordInfo(0, 1, String.valueOf(key.part(2)), 0, new Date())));
        });
    }

    public void setFingers(List<Integer> ids) {
        answer(() -> {
            key.fingers = new ArrayList<>(ids);
            callback.onSetFingers(result(true, 0, null));
        });
    }

    public void deleteFingerprint(int id) {
        answer(() -> {
            key.fingers.clear();
            callback.onDeleteFingerprint(result(true, 0, null));
        });
    }

    public void setFingerprint(int id, String fea) {
        answer(() -> {
            boolean ok = fea != null && !fea.isEmpty();
            if (ok) key.fingers.add(id);
            callback.onSetFingerprint(result(ok, ok ? 0 : -1, null));
        });
    }

    public void setBlankKey() {
        answer(() -> {
            key.sections = new ArrayList<>();
            key.locks = new ArrayList<>();
            key.blockList = new ArrayList<>();
            callback.onSetBlankKey(result(true, 0, null));
        });
    }

    public void setBlockListKey(Date begin, Date end, ArrayList<String> keynos) {
        answer(() -> {
            key.blockList = new ArrayList<>(keynos);
            callback.onSetBlockListKey(result(true, 0, null));
        });
    }

    public void clearBlocklistFlag() {
        answer(() -> callback.onClearBlocklistFlag(result(true, 0, null)));
    }

    public void startScan(long timeout, BleScanCallback scanCallback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<BleDevice> found = new ArrayList<>();
        scan = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BleDevice device = new BleDevice(result.getDevice());
                found.add(device);
                scanCallback.onScanning(device);
            }
        };
        adapter.getBluetoothLeScanner().startScan(scan);
        scanCallback.onScanStarted(true);
        ScanCallback started = scan;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (scan == started) {
                stopScan();
                scanCallback.onScanFinished(found);
            }
        }, timeout);
    }

    public void stopScan() {
        if (scan != null) {
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(scan);
            scan = null;
        }
    }

    /** The key at mac is carried out of radio range: it no longer links, nor takes a new secret. */
    public static void carryAway(String mac) {
        synchronized (INSTANCE.keys) {
            INSTANCE.keys.computeIfAbsent(mac.toUpperCase(), Key::new).away = true;
        }
    }

    private boolean changeSecret(SecretInfo info) {
        boolean ok = key != null && !key.away && key.secret.equalsIgnoreCase(info.getOldSecret());
        if (ok) key.secret = info.getNewSecret();
        return ok;
    }

    private static <T> Result<T> result(boolean ret, int code, T obj) {
        return new Result<>(ret, code, ret ? "" : "failed (" + code + ")", obj);
    }

    private void answer(Runnable call) {
        radio.execute(call);
    }
}
