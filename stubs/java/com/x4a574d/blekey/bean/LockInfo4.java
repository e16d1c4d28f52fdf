// Stand-in for the x4a574d BLE-key SDK (a device SDK that isn't served): a lock of a user key and the 1-based date range it opens in.
package com.x4a574d.blekey.bean;

public class LockInfo4 {
    final String lockno;
    final int section;

    public LockInfo4(String lockno, int section) {
        this.lockno = lockno;
        this.section = section;
    }

    public String getLockno() {
        return lockno;
    }
}
