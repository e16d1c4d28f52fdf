// Stand-in for the rayo BLE-key SDK: the lock number a setting key writes into a lock.
package rayo.blekey.sdk.data;

public class SettingKeyInfo {
    private int lockId;
    private int groupId;

    public int getLockId() {
        return lockId;
    }

    public void setLockId(int lockId) {
        this.lockId = lockId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
