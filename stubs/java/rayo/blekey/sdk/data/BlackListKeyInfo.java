// Stand-in for the rayo BLE-key SDK: the blacklisted key numbers, 2 bytes each, low byte first.
package rayo.blekey.sdk.data;

public class BlackListKeyInfo {
    private byte[] blackList = new byte[0];

    public byte[] getBlackList() {
        return blackList;
    }

    public void setBlackList(byte[] blackList) {
        this.blackList = blackList;
    }
}
