// Stand-in for the rayo BLE-key SDK: the system-code change setRegisterKey writes.
package rayo.blekey.sdk.data;

public class SystemCodeKeyInfo {
    private byte[] newSystemCode;
    private byte[] oldSystemCode;

    public byte[] getNewSystemCode() {
        return newSystemCode;
    }

    public void setNewSystemCode(byte[] newSystemCode) {
        this.newSystemCode = newSystemCode;
    }

    public byte[] getOldSystemCode() {
        return oldSystemCode;
    }

    public void setOldSystemCode(byte[] oldSystemCode) {
        this.oldSystemCode = oldSystemCode;
    }
}
