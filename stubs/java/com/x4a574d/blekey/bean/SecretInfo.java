// Stand-in for the x4a574d BLE-key SDK (a device SDK that isn't served): a change of the key's secret, both in hex.
package com.x4a574d.blekey.bean;

public class SecretInfo {
    final String oldSecret;
    final String newSecret;

    public SecretInfo(String oldSecret, String newSecret) {
        this.oldSecret = oldSecret;
        this.newSecret = newSecret;
    }

    public String getOldSecret() {
        return oldSecret;
    }

    public String getNewSecret() {
        return newSecret;
    }
}
