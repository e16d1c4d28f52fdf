/*
 * Declares the result side of BleGeneraFsuPlusSdk. Each operation's outcome arrives as a
 * ResultBean, and connect, openMotor and the info calls deliver it on a worker thread.
 */
package com.dalreren.sdk.sdk;

import com.dalreren.sdk.bean.ResultBean;

public interface BleGeneraFsuPlusCallback {
    void init(ResultBean resultBean);

    void connect(ResultBean resultBean);

    void disconnect(ResultBean resultBean);

    void getPlusInfo(ResultBean resultBean);

    void setPlusInfo(ResultBean resultBean);

    void openMotor(ResultBean resultBean);
}
