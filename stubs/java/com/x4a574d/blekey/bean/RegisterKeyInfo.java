// Stand-in for the x4a574d BLE-key SDK (a device SDK that isn't served): what a registration writes: passwords and the secret.
package com.x4a574d.blekey.bean;

import java.util.List;

public class RegisterKeyInfo {
    List<byte[]> pwds;
    SecretInfo secretInfo;

    public void setPwds(List<byte[]> pwds) {
        this.pwds = pwds;
    }

    public void setSecretInfo(SecretInfo secretInfo) {
        this.secretInfo = secretInfo;
    }

    public SecretInfo getSecretInfo() {
        return secretInfo;
    }
}
