/*
 * Runs one BLE device session through a native library. init wires a BluetoothLeControl to the
 * inner BleControlCallback, and connect waits on a worker thread until that callback flags service
 * discovery and descriptor write for mMac, then runs the native handshake. connect, openMotor,
 * getPlusInfo and setPlusInfo each call a DalreRenJni method with the BLE control and the shared
 * FsuBasicInfo. Their ResultBean has ret true only when the native call returns 1; otherwise msg
 * carries the code as text, or TIMEOUT. Every request runs on a static single-thread executor that
 * each call replaces.
 */
package com.dalreren.sdk.sdk;

import android.content.Context;

import com.dalreren.sdk.bean.ResultBean;
import com.dalreren.sdk.bean.SdkInfo;
import com.dalreren.sdk.ble.BleControlCallback;
import com.dalreren.sdk.ble.BluetoothLeControl;
import com.dalreren.sdk.data.FsuBasicInfo;
import com.dalreren.sdk.data.FsuGeneralPlusInfo;
import com.dalreren.sdk.data.OnlineOpenInfo;
import com.dalreren.sdk.jni.DalreRenJni;
import com.dalreren.sdk.utils.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 重要控制类，用于控制蓝牙连接
 *
 */
public class BleGeneraFsuPlusSdk implements BleGeneraFsuPlusInterFace {
    public static final int FSU_RESTART = 0;
    public static final int FSU_RUN = 2;
    public static final int FSU_STOP = 1;

    private final static String TAG = BleGeneraFsuPlusSdk.class.getSimpleName();

    private BleGeneraFsuPlusCallback mBleGeneraFsuPlusCallback;

    private Context mContext;

    private String mMac;

    private FsuBasicInfo mFsuBasicInfo;

    /**
     * Wait limit for connect in milliseconds, 10 * 1000 = 10000 by default. It is static, so
     * setTimeOut changes it for every instance, and the connect loop rereads it on each pass.
     */
    private static long TIME_OUT = 10 * 1000;

    public static long getTimeOut() {
        return TIME_OUT;
    }

    public static void setTimeOut(long timeOut) {
        TIME_OUT = timeOut;
    }

    // 蓝牙底层callback的实现
    private BleControlCallback mBleControlCallback = new BleControlCallback() {

        @Override
        public void onServiceConnected() {
            Log.d(TAG, "ble service connected ble device");
        }

        @Override
        public void onServiceDisconnected() {
            Log.d(TAG, "ble service disconnected ble device");
        }

        @Override
        public void onConnected(String address) {
            Log.d(TAG, "connected ble device");
        }

        @Override
        public void onDisconnect(String address) {
            // Forwards any link loss with a default-constructed ResultBean, without the mMac check
            // that the two handlers below apply.
            mBleGeneraFsuPlusCallback.disconnect(new ResultBean());
        }

        @Override
        public void onDisplayGattServices(String address, boolean success) {
            // This flag and the one set in onDescriptorWrite are the two the connect loop waits
            // for. Events for another address, or failed events, leave the flag unchanged.
            if (mMac.equals(address) && success) {
                isDisplayGattServices = true;
            }
        }

        @Override
        public void onDescriptorWrite(String address, boolean success) {
            if (mMac.equals(address) && success) {
                isDescriptorWrite = true;
            }
        }

        @Override
        public void onReport(String address, byte[] data) {

        }

        @Override
        public void onNbIoTReceive(String address, byte[] data) {

        }

        @Override
        public void onReadRssi(String mac, int rssi) {

        }
    };
    private BluetoothLeControl mBluetoothLeControl;
    /**
     * Static, so shared across instances. Each call assigns a new executor here and shuts down the
     * one it replaces, so destroy and disconnect shut down the most recent one.
     */
    private static ExecutorService mExecutorRssi;
    /**
     * Holds the executor of the latest connect or device request. Because it is static, a call on
     * any instance replaces it, and newExecutor shuts the previous one down while letting that
     * one's running task finish.
     */
    private static ExecutorService mExecutorService;
    /**
     * Both flags are written on the BLE callback thread and polled by the connect worker, and
     * volatile lets the loop see those writes.
     */
    private volatile boolean isDescriptorWrite;
    private volatile boolean isDisplayGattServices;

    @Override
    public void init(Context context, String mac, String key, BleGeneraFsuPlusCallback bleGeneraFsuPlusCallback) {
        this.mContext = context;
        this.mBleGeneraFsuPlusCallback = bleGeneraFsuPlusCallback;
        this.mMac = mac;
        // Every other method uses the control, the FsuBasicInfo and the callback set here, so init
        // has to run first.
        mBluetoothLeControl = new BluetoothLeControl();
        mFsuBasicInfo = new FsuBasicInfo();
        mBluetoothLeControl.init(mContext, mMac, mBleControlCallback);
        // The init result is reported at once on the calling thread, always as success with a new
        // SdkInfo.
        bleGeneraFsuPlusCallback.init(setResultBean(true, "", new SdkInfo()));
    }

    /**
     * 调用该destroy后该类不能使用，需要重新新建
     */
    @Override
    public void destroy() {
        // shutdown does not interrupt a running task, so a connect loop or native call already in
        // progress can still finish and invoke the callback.
        if (mExecutorRssi != null) {
            mExecutorRssi.shutdown();
        }
        if (mExecutorService != null) {
            mExecutorService.shutdown();
        }
        if (null != mBluetoothLeControl) {
            mBluetoothLeControl.disconnect();
            mBluetoothLeControl.onPause();
            mBluetoothLeControl.onDestroy();
        }
    }


    @Override
    public void connect() {
        // A fresh FsuBasicInfo with the default system code is built for each attempt, so values
        // from an earlier session never reach connectPlus.
        mFsuBasicInfo = new FsuBasicInfo();
        mFsuBasicInfo.setSysCode(FsuBasicInfo.DEFINE_SYS_CODE);
        // Clearing the flags before connecting keeps events from an earlier link from satisfying
        // the wait below.
        isDescriptorWrite = false;
        isDisplayGattServices = false;
        mBluetoothLeControl.connect();
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Elapsed milliseconds come from nanoTime, which wall clock changes do not affect.
                // The loop polls without sleeping. For example, with TIME_OUT 10000, if both flags
                // are true by 3000 ms the handshake runs then; if they are still false after 10000
                // ms, TIMEOUT is reported.
                long times = System.nanoTime() / 1000000;
                while (true) {
                    //System.nanoTime() / 1000000 - times  减去时间，得到运行的时间（毫秒
                    if (TIME_OUT > System.nanoTime() / 1000000 - times) {
                        if (isDescriptorWrite && isDisplayGattServices) {
                            // On 1, the trancKey of the mFsuBasicInfo passed here goes to the BLE
                            // layer before success is reported. Later openMotor, getPlusInfo and
                            // setPlusInfo pass this same object to their native calls.
                            int ret = DalreRenJni.getmInstance().connectPlus(mBluetoothLeControl, mFsuBasicInfo);
                            if (ret == 1) {
                                mBluetoothLeControl.setTransKey(mFsuBasicInfo.getTrancKey());
                                mBleGeneraFsuPlusCallback.connect(setResultBean(true, "connect successfully", null));
                            } else {
                                // On any other code the link is dropped and the code becomes the
                                // message; for example, ret 0 gives msg "0".
                                mBluetoothLeControl.disconnect();
                                mBleGeneraFsuPlusCallback.connect(setResultBean(false, String.valueOf(ret), null));
                            }
                            break;
                        }
                    } else {
                        // Drops the link even if services were partly discovered, then reports
                        // "TIMEOUT".
                        mBluetoothLeControl.disconnect();
                        mBleGeneraFsuPlusCallback.connect(setResultBean(false, "TIMEOUT", null));
                        break;
                    }
                }
            }
        });
    }


    @Override
    public void disconnect() {
        // Success is reported right away, whatever the link state. Separately, any onDisconnect
        // from the BLE layer forwards its own default ResultBean.
        mBluetoothLeControl.disconnect();
        // The isShutdown checks let disconnect be called repeatedly without touching executors
        // that are already shut down.
        if (mExecutorRssi != null && !mExecutorRssi.isShutdown()) {
            mExecutorRssi.shutdown();
        }
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.shutdown();
        }
        mBleGeneraFsuPlusCallback.disconnect(setResultBean(true, "disconnect", null));
    }

    @Override
    public void openMotor(final int number) {
        // Because the executor is replaced, a request issued before an earlier one finishes runs
        // on its own thread alongside it, against the same BLE control.
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                OnlineOpenInfo onlineOpenInfo = new OnlineOpenInfo();
                // The begin time is five zero bytes and the end time five bytes of -1, that is
                // 0xFF each. The lock index comes from number, while user id and open time are 0.
                onlineOpenInfo.setBeginTime(new byte[5]);
                onlineOpenInfo.setEndTime(new byte[]{-1,-1,-1,-1,-1});
                onlineOpenInfo.setLockId(number);
                onlineOpenInfo.setUserId(0);
                onlineOpenInfo.setOpenTime(0);
                // Uses the FsuBasicInfo from the last connect; before any connect, it is the blank
                // one made in init.
                int ret = DalreRenJni.getmInstance().onlineOpen(mBluetoothLeControl, mFsuBasicInfo, onlineOpenInfo);
                if (ret == 1) {
                    mBleGeneraFsuPlusCallback.openMotor(setResultBean(true, "", null));
                } else {
                    mBleGeneraFsuPlusCallback.openMotor(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    @Override
    public void getPlusInfo() {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                FsuGeneralPlusInfo fsuGeneralPlusInfo = new FsuGeneralPlusInfo();
                int ret = DalreRenJni.getmInstance().getPlusInfo(mBluetoothLeControl, mFsuBasicInfo, fsuGeneralPlusInfo);

                // On 1, the FsuGeneralPlusInfo handed to the native call becomes obj. On failure
                // obj is null and msg is the code.
                if (ret == 1) {
                    mBleGeneraFsuPlusCallback.getPlusInfo(setResultBean(true, "", fsuGeneralPlusInfo));
                } else {
                    mBleGeneraFsuPlusCallback.getPlusInfo(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    @Override
    public void setPlusInfo(final FsuGeneralPlusInfo fsuGeneralPlusInfo) {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                int ret = DalreRenJni.getmInstance().setPlusInfo(mBluetoothLeControl, mFsuBasicInfo, fsuGeneralPlusInfo);
                if (ret == 1) {
                    // On success the caller's own object is passed back as obj.
                    mBleGeneraFsuPlusCallback.setPlusInfo(setResultBean(true, "", fsuGeneralPlusInfo));
                } else {
                    mBleGeneraFsuPlusCallback.setPlusInfo(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /* ================================private method======================== */
    /**
     * The executor for a new call. The one it replaces is shut down, so its thread ends once its
     * task is done.
     */
    private static ExecutorService newExecutor() {
        if (mExecutorService != null) mExecutorService.shutdown();
        return Executors.newSingleThreadExecutor();
    }

    /**
     * @param ret 是否成功
     * @param msg 返回的信息字符串
     * @param obj 成功时返回的的数据
     */
    private <T> ResultBean setResultBean(boolean ret, String msg, T obj) {
        // obj is null on every failure and for connect, disconnect and openMotor success.
        ResultBean resultBean = new ResultBean();
        resultBean.setRet(ret);
        resultBean.setMsg(msg);
        resultBean.setObj(obj);
        return resultBean;
    }

}
