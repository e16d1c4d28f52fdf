/*
 * Receives the outcome of a generalTransfer request as a ResultBean.
 */
package com.dalreren.sdk.sdk;

import com.dalreren.sdk.bean.ResultBean;

public interface BleGeneralTransferCallback {
    /**
     * 通用返回
     * @param resultBean 返回结果
     */
    void generalTransfer(ResultBean resultBean);
}
