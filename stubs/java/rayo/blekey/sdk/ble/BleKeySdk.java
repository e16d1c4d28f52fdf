// Stand-in for the rayo BLE-key SDK, whose key is a device: each MAC address has a simulated key in
// memory (its id from the MAC's last two octets, the lock it is held to from the two before, its
// codes and what was written to it). Every call answers through the registered callback, off the
// main thread; a call that arms the key to open is followed by the touch of a lock, as when the key
// is pressed to one.
package rayo.blekey.sdk.ble;

import android.content.Context;

import com.dalreren.sdk.bean.ResultBean;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rayo.blekey.sdk.bean.KeyInfoBean;
import rayo.blekey.sdk.bean.KeyReportInfoBean;
import rayo.blekey.sdk.data.BlackListKeyInfo;
import rayo.blekey.sdk.data.KeyEventType;
import rayo.blekey.sdk.data.SettingKeyInfo;
import rayo.blekey.sdk.data.SystemCodeKeyInfo;
import rayo.blekey.sdk.data.UserKeyInfo;

public class BleKeySdk {
    private static final Map<String, Key> KEYS = new HashMap<>();
    private static final ExecutorService RADIO = Executors.newSingleThreadExecutor();

    private Key key;
    private BleKeySdkCallback callback;
    private boolean connected;

    /** A key as the factory ships it: registration code 1111, system code 6666. */
    private static class Key {
        final String mac;
        int id;
        final int lockAt;
        byte[] regCode = {0x31, 0x31, 0x31, 0x31};
        byte[] systemCode = {0x36, 0x36, 0x36, 0x36};
        byte[] blackList = new byte[0];
        int settingLockId;
        volatile boolean away; // out of radio range: its link is lost

        Key(String mac) {
            String[] octets = mac.split(":");
            this.mac = mac;
            this.id = Integer.parseInt(octets[4] + octets[5], 16);
            this.lockAt = Integer.parseInt(octets[2] + octets[3], 16);
        }
    }

    public void init(Context context, String mac, String key, BleKeySdkCallback callback) {
        this.callback = callback;
        synchronized (KEYS) {
            this.key = KEYS.computeIfAbsent(mac.toUpperCase(), Key::new);
        }
        answer(() -> callback.init(result(true, null)));
    }

    public void connect(byte[] password, byte[] regCode, byte[] systemCode, int mode, boolean autoConnect) {
        answer(() -> {
            connected = !key.away && Arrays.equals(systemCode, key.systemCode) && Arrays.equals(regCode, key.regCode);
            ResultBean<Object> result = result(connected, connected ? null : KeyEventType.SYSTEM_CODE_ERROR.name());
            callback.connect(result);
        });
    }

    public void getKeyInfo() {
        answer(() -> callback.getKeyInfo(result(connected, connected
                ? new KeyInfoBean(key.id, key.mac.replace(":", ""), new Date(), key.mac) : null)));
    }

    public void registerKey(byte[] password, byte[] regCode, byte[] systemCode) {
        answer(() -> {
            if (connected) {
                key.regCode = regCode;
                key.systemCode = systemCode;
            }
            callback.registerKey(result(connected, null));
        });
    }

    public void setRegisterKey(int keyId, SystemCodeKeyInfo info, Date begin, Date end) {
        answer(() -> {
            // The old code is the one of the locks the key will register; the key carries the new one.
            boolean ok = connected && keyId == key.id;
            if (ok) key.systemCode = info.getNewSystemCode();
            callback.setRegisterKey(result(ok, null));
        });
    }

    public void setOnlineOpen(int keyId, Date begin, Date end, int lockId, int count, String taskId) {
        answer(() -> {
            boolean ok = connected;
            if (ok) key.id = keyId; // the key takes the number it is written with
            callback.setOnlineOpen(result(ok, null));
            if (ok) touch(lockId != 0 ? lockId : key.lockAt, begin, end);
        });
    }

    public void setUserKey(int keyId, Date begin, Date end, int mode, boolean online, UserKeyInfo info, String taskId) {
        answer(() -> {
            boolean ok = connected && keyId == key.id;
            callback.setUserKey(result(ok, null));
            for (UserKeyInfo.TempOpen open : ok ? info.getTempOpens() : new java.util.ArrayList<UserKeyInfo.TempOpen>()) {
                if (open.LockId > 0 && open.LockId < 59999) {
                    touch(open.LockId, begin, end);
                    return;
                }
            }
        });
    }

    public void setSettingKey(int keyId, SettingKeyInfo info, Date begin, Date end) {
        answer(() -> {
            boolean ok = connected && keyId == key.id;
            if (ok) key.settingLockId = info.getLockId();
            callback.setSettingKey(result(ok, null));
            if (ok) report(KeyEventType.SET_SUCCESSFULLY, info.getLockId());
        });
    }

    public void setBlackListKey(int keyId, BlackListKeyInfo info, Date begin, Date end) {
        answer(() -> {
            boolean ok = connected && keyId == key.id;
            if (ok) key.blackList = info.getBlackList();
            callback.setBlackListKey(result(ok, null));
        });
    }

    public void resetKey() {
        answer(() -> {
            if (connected) {
                key.blackList = new byte[0];
                key.settingLockId = 0;
            }
            callback.resetKey(result(connected, null));
        });
    }

    public void disconnect() {
        answer(() -> {
            connected = false;
            callback.disConnect(result(true, null));
        });
    }

    public void destroy() {
        connected = false;
    }

    /** The key at mac is carried out of radio range: every call after this fails, as on a lost link. */
    public static void carryAway(String mac) {
        synchronized (KEYS) {
            KEYS.computeIfAbsent(mac.toUpperCase(), Key::new).away = true;
        }
    }

    /** The key pressed to a lock: it opens inside the window it was given. */
    private void touch(int lockId, Date begin, Date end) {
        Date now = new Date();
        report(now.before(begin) || now.after(end) ? KeyEventType.OUTSIDE_THE_VALIDITY : KeyEventType.OPEN_SUCCESSFULLY, lockId);
    }

    private void report(KeyEventType type, int lockId) {
        String serial = String.format("%014d", lockId);
        callback.onReport(result(true, new KeyReportInfoBean(type, key.id, lockId, Calendar.getInstance().getTime(), serial)));
    }

    private static <T> ResultBean<T> result(boolean ret, T obj) {
        ResultBean<T> result = new ResultBean<>();
        result.setRet(ret);
        result.setObj(obj);
        result.setMsg(ret || obj == null ? "" : String.valueOf(obj));
        return result;
    }

    private void answer(Runnable call) {
        RADIO.execute(() -> {
            if (key.away) connected = false;
            call.run();
        });
    }
}
