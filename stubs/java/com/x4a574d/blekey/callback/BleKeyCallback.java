// Stand-in for the x4a574d BLE-key SDK (a device SDK that isn't served): the one callback the app registers.
package com.x4a574d.blekey.callback;

import com.x4a574d.blekey.bean.KeyInfo;
import com.x4a574d.blekey.bean.RecordBean;
import com.x4a574d.blekey.bean.RecordInfo;
import com.x4a574d.blekey.bean.Result;

public interface BleKeyCallback {
    void onConnectToKey(Result result);

    void onClearRecords(Result result);

    void onClearBlocklistFlag(Result result);

    void onDisconnectFromKey(Result result);

    void onSetRegisterKey(Result result);

    void onSetUserKey(Result result);

    void onSetManagerKey(Result result);

    void onSetEventsKey(Result result);

    void onSetBlockListKey(Result result);

    void onSetBlankKey(Result result);

    void onSetDateTime(Result result);

    void onSetReadLockIdKey(Result result);

    void onReadKeyInfo(Result<KeyInfo> result);

    default void onReadKeyRecords(Result<RecordBean> result) {
    }

    void onSetKeySecret(Result result);

    void onSetFingerprint(Result result);

    void onSetFingers(Result result);

    void onSetOnline(Result result);

    void onSetSwitchLockTime(Result result);

    void onDeleteFingerprint(Result result);

    void onReport(Result<RecordInfo> result);
}
