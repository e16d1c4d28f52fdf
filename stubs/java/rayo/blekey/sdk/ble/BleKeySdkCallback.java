// Stand-in for the rayo BLE-key SDK (a device SDK that isn't served): the callback the app registers.
package rayo.blekey.sdk.ble;

import com.dalreren.sdk.bean.ResultBean;

import rayo.blekey.sdk.bean.KeyInfoBean;
import rayo.blekey.sdk.bean.KeyReportInfoBean;
import rayo.blekey.sdk.data.KeyEventInfo;

public interface BleKeySdkCallback {
    void init(ResultBean resultBean);

    void connect(ResultBean resultBean);

    void disConnect(ResultBean resultBean);

    void rssi(int rssi);

    void getKeyInfo(ResultBean<KeyInfoBean> resultBean);

    void resetKey(ResultBean resultBean);

    void setSettingKey(ResultBean resultBean);

    void setAuxiliaryKey(ResultBean resultBean);

    void setVerifyKey(ResultBean resultBean);

    void cleanKeyEvent(ResultBean<KeyReportInfoBean> resultBean);

    void setUserKey(ResultBean resultBean);

    void setBlackListKey(ResultBean resultBean);

    void setElectricityKey(ResultBean resultBean);

    void setConstructionKey(ResultBean resultBean);

    void setTraceKey(ResultBean resultBean);

    void setAuditKey(ResultBean resultBean);

    void readKeyEvent(ResultBean<KeyEventInfo> resultBean);

    void setOnlineOpen(ResultBean resultBean);

    void setAdvancedKey(ResultBean resultBean);

    void setEmergencyKey(ResultBean resultBean);

    void setRegisterKey(ResultBean resultBean);

    void onReport(ResultBean<KeyReportInfoBean> resultBean);

    default void registerKey(ResultBean resultBean) {
    }
}
