/*
 * Connects an app to one FSU device over Bluetooth LE and runs each device request as a blocking
 * native call, off the caller's thread. init must come first, since connect and every request use
 * the BluetoothLeControl it creates and hands mBleControlCallback to. The BLE callbacks for GATT
 * service discovery and descriptor writes raise two volatile flags. The connect task polls those
 * flags before it runs the native handshake. A good handshake puts the transfer key on the BLE
 * control and leaves mFsuBasicInfo as the session object that every later native call receives.
 */
package com.dalreren.sdk.sdk;

import android.content.Context;

import com.dalreren.sdk.bean.ResultBean;
import com.dalreren.sdk.bean.SdkInfo;
import com.dalreren.sdk.ble.BleControlCallback;
import com.dalreren.sdk.ble.BluetoothLeControl;
import com.dalreren.sdk.data.FsuBasicInfo;
import com.dalreren.sdk.data.FsuDoInfo;
import com.dalreren.sdk.data.FsuEthernetInfo;
import com.dalreren.sdk.data.FsuEventInfo;
import com.dalreren.sdk.data.FsuGeneralInfo;
import com.dalreren.sdk.data.FsuGeneralStatus;
import com.dalreren.sdk.data.FsuGeneralUpgradeInfo;
import com.dalreren.sdk.data.FsuMotorInfo;
import com.dalreren.sdk.data.FsuNetworkTransfer;
import com.dalreren.sdk.data.FsuParameterInfo;
import com.dalreren.sdk.data.FsuPppInfo;
import com.dalreren.sdk.data.FsuServerInfo;
import com.dalreren.sdk.data.FsuUserInfo;
import com.dalreren.sdk.data.FsuWirelessInfo;
import com.dalreren.sdk.data.OnlineOpenInfo;
import com.dalreren.sdk.jni.DalreRenJni;
import com.dalreren.sdk.utils.Log;
import com.dalreren.sdk.utils.TimeUtils;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Drives one FSU device over BLE for one MAC. After connect, each request runs its DalreRenJni call
 * on a fresh single-thread executor and reports to mBleGeneraFsuSdkCallback on that worker thread.
 * A native return of 1 means success. Any other value comes back as the message text with a null
 * object, so ret 3 gives msg "3". Get requests pass mode 0 and the matching set requests pass mode
 * 1 to the same native call.
 */
public class BleGeneralFsuSdk implements BleGeneralFsuSdkInterFace {
    private static final String TAG = "BleSimpleSimpleFsuSdk";
    private Context mContext;
    /**
     * Created in init and passed as the first argument to every native call, so native code
     * reaches the device through it. It stays null until init runs, which is why destroy and the
     * RSSI poller check it.
     */
    private BluetoothLeControl mBluetoothLeControl;
    /**
     * Session state shared by all requests and read from their worker threads. init creates an
     * empty one, and connect replaces it with one holding the system code and phone time. The
     * handshake key is then read back from it with getTrancKey.
     */
    private FsuBasicInfo mFsuBasicInfo;
    /**
     * Receives every result except generalTransfer's, which goes to the callback passed with that
     * call.
     */
    private BleGeneraFsuSdkCallback mBleGeneraFsuSdkCallback;
    /**
     * Static, so every instance shares it. Each request replaces it with a new executor and shuts
     * down the one it replaces, so disconnect and destroy shut down the one created last.
     */
    private static ExecutorService mExecutorService =null;
    /**
     * Static like mExecutorService, so startRssiListener, disconnect or destroy on any instance
     * stops the polling started by any other.
     */
    private static ExecutorService mExecutorRssi = null;
    /**
     * Filters the BLE callbacks: service, descriptor and report events for another address are
     * ignored. It must be non-null once those callbacks start, because equals is called on it.
     */
    private String mMac;
    /**
     * Written by onDisplayGattServices on the BLE callback thread and read by the connect loop on
     * the worker thread, so it is volatile. Only connect clears it, and a failed discovery never
     * does.
     */
    private volatile boolean isDisplayGattServices;
    private volatile boolean  isDescriptorWrite;
    /**
     * Connect wait limit in milliseconds, since the loop compares it with System.nanoTime divided
     * by 1000000. The default 10000 gives 10 seconds. It is static, so setTimeOut changes it for
     * every instance.
     */
    private static long TIME_OUT = 10000;

    public static long getTimeOut() {
        return TIME_OUT;
    }

    /**
     * A connect that starts after this call uses the new value. Zero or a negative value ends the
     * wait at once with TIMEOUT, because elapsed time is never below zero.
     */
    public static void setTimeOut(long timeOut) {
        TIME_OUT = timeOut;
    }

    @Override
    public void init(Context context,String mac,String blekey, BleGeneraFsuSdkCallback callback) {
        this.mContext = context;
        this.mBleGeneraFsuSdkCallback = callback;
        mMac = mac;
        mBluetoothLeControl = new BluetoothLeControl();
        mFsuBasicInfo = new FsuBasicInfo();
        mBluetoothLeControl.init(mContext, mMac, mBleControlCallback);
        SdkInfo sdkInfo = new SdkInfo();
        ResultBean<SdkInfo> resultBean = setResultBean(true,"",sdkInfo);
        // Runs on the caller's thread, with a success result and an empty SdkInfo. Request results
        // arrive on worker threads instead.
        mBleGeneraFsuSdkCallback.init(resultBean);
    }

    @Override
    public void destroy() {
        // The RSSI poller is interrupted before the BLE control is torn down below, so its loop
        // ends instead of calling readRssi on a control being destroyed. The request executor gets
        // a plain shutdown, so a native call already running finishes.
        if (mExecutorRssi != null){
            mExecutorRssi.shutdownNow();
        }
        if (mExecutorService != null){
            mExecutorService.shutdown();
        }
        if (mBluetoothLeControl != null){
            // The control is disconnected, paused and destroyed in that order. A request still
            // inside its native call keeps the same control reference.
            mBluetoothLeControl.disconnect();
            mBluetoothLeControl.onPause();
            mBluetoothLeControl.onDestroy();
        }
    }

    @Override
    public void connect(byte[] sysCode) {
        // A fresh session object per connect, so a key or time from an earlier session never
        // carries into this handshake.
        mFsuBasicInfo = new FsuBasicInfo();
        mFsuBasicInfo.setSysCode(sysCode);
        // Both flags are cleared before mBluetoothLeControl.connect, so only callbacks that follow
        // this attempt can set them. Clearing them after the connect call could erase a flag that
        // arrived quickly and make the wait time out.
        isDescriptorWrite = false;
        isDisplayGattServices = false;
        mBluetoothLeControl.connect();
        mExecutorService = newExecutor();
        Runnable connectRunnable = new Runnable() {
            @Override
            public void run() {
                // Uses the monotonic clock in milliseconds, so changes to the wall clock do not
                // shorten or stretch the wait. For example, with TIME_OUT 10000 and a start at
                // 5000 ms, the loop keeps checking while the clock reads below 15000.
                long connectStartTime = System.nanoTime() / 1000000;
                // Wait until services are discovered and the descriptor is written, or the timeout elapses
                while (TIME_OUT > (System.nanoTime() / 1000000 - connectStartTime)) {
                    // Discovery and the descriptor write must both have succeeded for this MAC
                    // before anything is sent. Until then, each pass of the loop only checks the
                    // flags and the clock.
                    if (isDescriptorWrite && isDisplayGattServices) {
                        // Stamps the session object with the phone's current time to the second
                        // just before the handshake receives it.
                        mFsuBasicInfo.setFsuTime(TimeUtils.dateToBytesYMDHMS(new Date()));
                        FsuGeneralInfo fsuConnectInfo = new FsuGeneralInfo();
                        // Blocks this worker thread for the whole handshake. fsuConnectInfo starts
                        // empty and is the object returned to the caller on success.
                        int ret = DalreRenJni.getmInstance().connectGeneralFsu(mBluetoothLeControl,mFsuBasicInfo,fsuConnectInfo);
                        if (ret == 1){
                            // The key is set before the success callback, so a request issued from
                            // inside that callback already finds it on the BLE control.
                            mBluetoothLeControl.setTransKey(mFsuBasicInfo.getTrancKey());
                            ResultBean<FsuGeneralInfo> resultBean = setResultBean(true, "connect successfully", fsuConnectInfo);
                            mBleGeneraFsuSdkCallback.connect(resultBean);
                        }else {
                            ResultBean<FsuGeneralInfo> resultBean = setResultBean(false, String.valueOf(ret), null);
                            // A failed handshake also drops the link, before the caller gets the
                            // failure result, so a connect made from that callback opens a new link.
                            mBluetoothLeControl.disconnect();
                            mBleGeneraFsuSdkCallback.connect(resultBean);
                        }
                        // Returning here gives exactly one connect callback per attempt. The
                        // timeout report below runs only when the loop expires without both flags
                        // set.
                        return;
                    }
                }
                // TIMEOUT tells the caller that the handshake was never sent, unlike a numeric
                // message, which comes from a handshake that ran.
                ResultBean<FsuGeneralInfo> resultBean = setResultBean(false, "TIMEOUT", null);
                // As in the failure branch, the link is dropped before the caller is told, so a
                // connect made from the callback starts on a closed link.
                mBluetoothLeControl.disconnect();
                mBleGeneraFsuSdkCallback.connect(resultBean);
            }
        };
        mExecutorService.execute(connectRunnable);
    }

    @Override
    public void disconnect() {
        // Runs on the caller's thread and reports success at once. shutdown does not interrupt, so
        // a native call in progress on the request executor runs on after this returns.
        mBluetoothLeControl.disconnect();
        if (mExecutorRssi != null){
            mExecutorRssi .shutdownNow();
        }
        if (mExecutorService != null){
            mExecutorService .shutdown();
        }
        ResultBean<FsuGeneralInfo> resultBean = setResultBean(true, "disconnect", null);
        // onDisconnect also calls disConnect, so if the BLE control reports this drop, the caller
        // can receive two disConnect calls. The second carries a ResultBean with no fields set.
        mBleGeneraFsuSdkCallback.disConnect(resultBean);
    }

    @Override
    public void reset(final int type) {
        // Each request replaces the static executor, and the old one is only shut down, so a task
        // already queued there still runs. Two requests made in quick succession can therefore run
        // their native calls at the same time on two threads.
        mExecutorService = newExecutor();
        Runnable resetRunnable = new Runnable() {
            @Override
            public void run() {
                // type is passed to native code unchanged. Success carries no object, so the
                // caller learns only ret and msg.
                int ret = DalreRenJni.getmInstance().reset(mBluetoothLeControl,mFsuBasicInfo,type);
                if (ret == 1){
                    ResultBean<Object> resultBean = setResultBean(true,"",null);
                    mBleGeneraFsuSdkCallback.reset(resultBean);
                }else {
                    ResultBean<Object> resultBean = setResultBean(false,String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.reset(resultBean);
                }
            }
        };
        mExecutorService.execute(resetRunnable);
    }

    @Override
    public void getFsuInfo() {
        mExecutorService = newExecutor();
        Runnable getFsuInfoRunnable = new Runnable() {
            @Override
            public void run() {
                // A new object is made for each call and passed to native code. It is handed to
                // the caller only when ret is 1, and a failure gives null rather than a partly
                // filled object.
                FsuGeneralInfo fsuInfo = new FsuGeneralInfo();
                int ret = DalreRenJni.getmInstance().getGeneralDeviceInfo(mBluetoothLeControl,mFsuBasicInfo,fsuInfo);
                if (ret == 1){
                    ResultBean<FsuGeneralInfo> resultBean = setResultBean(true,"",fsuInfo);
                    mBleGeneraFsuSdkCallback.getFsuInfo(resultBean);
                }else {
                    ResultBean<FsuGeneralInfo> resultBean = setResultBean(false,String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.getFsuInfo(resultBean);
                }
            }
        };
        mExecutorService.execute(getFsuInfoRunnable);
    }

    @Override
    public void setFsuDeviceName(final String name) {
        mExecutorService = newExecutor();
        Runnable setFsuDeviceNameRunnable = new Runnable() {
            @Override
            public void run() {
                FsuGeneralInfo fsuInfo = new FsuGeneralInfo();
                // Only the name is set on an otherwise new FsuGeneralInfo, and success returns no
                // object.
                fsuInfo.setDeviceName(name);
                int ret = DalreRenJni.getmInstance().setGeneralDeviceName(mBluetoothLeControl,mFsuBasicInfo,fsuInfo);
                if (ret == 1){
                    ResultBean<Object> resultBean = setResultBean(true,"",null);
                    mBleGeneraFsuSdkCallback.setFsuDeviceName(resultBean);
                }else {
                    ResultBean<Object> resultBean = setResultBean(false,String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.setFsuDeviceName(resultBean);
                }
            }
        };
        mExecutorService.execute(setFsuDeviceNameRunnable);
    }

    @Override
    public void getFsuStatus() {
        mExecutorService = newExecutor();
        Runnable fsuStatusRunnable = new Runnable() {
            @Override
            public void run() {
                FsuGeneralStatus fsuGeneralStatus = new FsuGeneralStatus();
                // Same pattern as getFsuInfo, with a fresh FsuGeneralStatus as the object returned
                // on success.
                int ret = DalreRenJni.getmInstance().getGeneralStatus(mBluetoothLeControl,mFsuBasicInfo,fsuGeneralStatus);
                if (ret == 1){
                    ResultBean<FsuGeneralStatus> resultBean = setResultBean(true,"",fsuGeneralStatus);
                    mBleGeneraFsuSdkCallback.getFsuStatus(resultBean);
                }else {
                    ResultBean<FsuGeneralStatus> resultBean = setResultBean(false,String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.getFsuStatus(resultBean);
                }
            }
        };
        mExecutorService.execute(fsuStatusRunnable);
    }

    @Override
    public void getEthernet() {
        mExecutorService = newExecutor();
        Runnable getEthernetRunnable = new Runnable() {
            @Override
            public void run() {
                FsuEthernetInfo fsuEthernetInfo = new FsuEthernetInfo();
                // MODE_READ asks ethernetInfo for the device's settings into a new object.
                // setEthernet sends the caller's object through the same call with MODE_WRITE.
                int ret = DalreRenJni.getmInstance().ethernetInfo(mBluetoothLeControl,DalreRenJni.MODE_READ,mFsuBasicInfo,fsuEthernetInfo);
                if (ret == 1){
                    ResultBean<FsuEthernetInfo> resultBean = setResultBean(true,"",fsuEthernetInfo);
                    mBleGeneraFsuSdkCallback.getEthernet(resultBean);
                }else {
                    ResultBean<FsuEthernetInfo> resultBean = setResultBean(false,String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.getEthernet(resultBean);
                }
            }
        };
        mExecutorService.execute(getEthernetRunnable);
    }

    @Override
    public void setEthernet(final FsuEthernetInfo fsuEthernetInfo) {
        mExecutorService = newExecutor();
        Runnable setEthernetRunnable = new Runnable() {
            @Override
            public void run() {
                // The caller's object is sent and, on success, returned in the result. A failure
                // returns null even though the object was passed in.
                int ret = DalreRenJni.getmInstance().ethernetInfo(mBluetoothLeControl,DalreRenJni.MODE_WRITE,mFsuBasicInfo,fsuEthernetInfo);
                if (ret == 1){
                    ResultBean<FsuEthernetInfo> resultBean = setResultBean(true,"",fsuEthernetInfo);
                    mBleGeneraFsuSdkCallback.setEthernet(resultBean);
                }else {
                    ResultBean<FsuEthernetInfo> resultBean = setResultBean(false,String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.setEthernet(resultBean);
                }
            }
        };
        mExecutorService.execute(setEthernetRunnable);
    }

    @Override
    public void getPpp() {
        mExecutorService = newExecutor();
        Runnable getPppRunnable = new Runnable() {
            @Override
            public void run() {
                FsuPppInfo fsuPppInfo = new FsuPppInfo();
                // pppInfo takes no mode argument, unlike the other info calls, and this class has
                // no matching set request for it.
                int ret = DalreRenJni.getmInstance().pppInfo(mBluetoothLeControl,mFsuBasicInfo,fsuPppInfo);
                if (ret == 1){
                    ResultBean<FsuPppInfo> resultBean = setResultBean(true,"",fsuPppInfo);
                    mBleGeneraFsuSdkCallback.getPpp(resultBean);
                }else {
                    ResultBean<FsuPppInfo> resultBean = setResultBean(false,String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.getPpp(resultBean);
                }
            }
        };
        mExecutorService.execute(getPppRunnable);

    }

    @Override
    public void getServer() {
        mExecutorService = newExecutor();
        Runnable getServerRunnable = new Runnable() {
            @Override
            public void run() {
                FsuServerInfo fsuServerInfo = new FsuServerInfo();
                // Read direction of serverInfo. It shares the native call with setServer below,
                // which passes MODE_WRITE.
                int ret = DalreRenJni.getmInstance().serverInfo(mBluetoothLeControl,DalreRenJni.MODE_READ,mFsuBasicInfo,fsuServerInfo);
                if (ret == 1){
                    ResultBean<FsuServerInfo> resultBean = setResultBean(true,"",fsuServerInfo);
                    mBleGeneraFsuSdkCallback.getServer(resultBean);
                }else{
                    ResultBean<FsuServerInfo> resultBean = setResultBean(false, String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.getServer(resultBean);
                }
            }
        };
        mExecutorService.execute(getServerRunnable);
    }

    @Override
    public void setServer(final FsuServerInfo fsuServerInfo) {
        mExecutorService = newExecutor();
        Runnable setServerRunnable = new Runnable() {
            @Override
            public void run() {
                int ret = DalreRenJni.getmInstance().serverInfo(mBluetoothLeControl,DalreRenJni.MODE_WRITE,mFsuBasicInfo,fsuServerInfo);
                if (ret == 1){
                    ResultBean<FsuServerInfo> resultBean = setResultBean(true,"",fsuServerInfo);
                    mBleGeneraFsuSdkCallback.setServer(resultBean);
                }else {
                    ResultBean<FsuServerInfo> resultBean = setResultBean(false,String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.setServer(resultBean);
                }
            }
        };
        mExecutorService.execute(setServerRunnable);
    }

    @Override
    public void getWireless() {
        mExecutorService = newExecutor();
        Runnable getWirelessRunnable = new Runnable() {
            @Override
            public void run() {
                // Read direction of wirelessInfo into a new object, which is returned only when
                // ret is 1.
                FsuWirelessInfo fsuWirelessInfo = new FsuWirelessInfo();
                int ret = DalreRenJni.getmInstance().wirelessInfo(mBluetoothLeControl,DalreRenJni.MODE_READ,mFsuBasicInfo,fsuWirelessInfo);
                if (ret == 1){
                    ResultBean<FsuWirelessInfo> resultBean = setResultBean(true,"",fsuWirelessInfo);
                    mBleGeneraFsuSdkCallback.getWireless(resultBean);
                }else {
                    ResultBean<FsuWirelessInfo>resultBean = setResultBean(false, String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.getWireless(resultBean);
                }
            }
        };
        mExecutorService.execute(getWirelessRunnable);
    }

    @Override
    public void setWireless(final FsuWirelessInfo fsuWirelessInfo) {
        mExecutorService = newExecutor();
        Runnable setWirelessRunnable = new Runnable() {
            @Override
            public void run() {
                // Write direction with the caller's object, which is also the object returned on
                // success.
                int ret = DalreRenJni.getmInstance().wirelessInfo(mBluetoothLeControl,DalreRenJni.MODE_WRITE,mFsuBasicInfo,fsuWirelessInfo);
                if (ret == 1){
                    ResultBean<FsuWirelessInfo> resultBean = setResultBean(true,"",fsuWirelessInfo);
                    mBleGeneraFsuSdkCallback.setWireless(resultBean);
                }else {
                    ResultBean<FsuWirelessInfo> resultBean = setResultBean(false,String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.setWireless(resultBean);
                }
            }
        };
        mExecutorService.execute(setWirelessRunnable);
    }

    @Override
    public void setUpgrade(final byte[] path, final byte[] name) {
        mExecutorService = newExecutor();
        Runnable setUpgradeRunnable = new Runnable() {
            @Override
            public void run() {
                FsuGeneralUpgradeInfo fsuGeneralUpgradeInfo = new FsuGeneralUpgradeInfo();
                // The path and name bytes are stored as given; no encoding or length check happens
                // here.
                fsuGeneralUpgradeInfo.setName(name);
                fsuGeneralUpgradeInfo.setPath(path);
                // Runs on the worker like the other requests, and its callback arrives only after
                // the native call returns. Success returns the upgrade object built above.
                int ret = DalreRenJni.getmInstance().setUpgrade(mBluetoothLeControl,mFsuBasicInfo,fsuGeneralUpgradeInfo);
                if (ret == 1){
                    ResultBean<FsuGeneralUpgradeInfo> resultBean = setResultBean(true,"",fsuGeneralUpgradeInfo);
                    mBleGeneraFsuSdkCallback.setUpgrade(resultBean);
                }else {
                    ResultBean<FsuGeneralUpgradeInfo> resultBean = setResultBean(false, String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.setUpgrade(resultBean);
                }
            }
        };
        mExecutorService.execute(setUpgradeRunnable);
    }

    @Override
    public void restart(final int type) {
        mExecutorService = newExecutor();
        Runnable restartRunnable = new Runnable() {
            @Override
            public void run() {
                // Unlike reset, which passes only type, restart passes a fixed 1 ahead of type.
                int ret = DalreRenJni.getmInstance().restart(mBluetoothLeControl,mFsuBasicInfo,1,type);
                if (ret == 1){
                    ResultBean<Object> resultBean = setResultBean(true,"",null);
                    mBleGeneraFsuSdkCallback.restart(resultBean);
                }else {
                    ResultBean<Object> resultBean = setResultBean(false,String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.restart(resultBean);
                }
            }
        };
        mExecutorService.execute(restartRunnable);
    }

    @Override
    public void getMotor() {
        mExecutorService = newExecutor();
        Runnable getMotorRunnable = new Runnable() {
            @Override
            public void run() {
                FsuMotorInfo fsuMotorInfo = new FsuMotorInfo();
                // Read direction of motorInfo. setMotor below passes MODE_WRITE with the caller's
                // object.
                int ret = DalreRenJni.getmInstance().motorInfo(mBluetoothLeControl,DalreRenJni.MODE_READ,mFsuBasicInfo,fsuMotorInfo);
                if (ret == 1){
                    ResultBean<FsuMotorInfo> resultBean = setResultBean(true,"",fsuMotorInfo);
                    mBleGeneraFsuSdkCallback.getMotor(resultBean);
                }else {
                    ResultBean<FsuMotorInfo> resultBean = setResultBean(false, String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.getMotor(resultBean);
                }
            }
        };
        mExecutorService.execute(getMotorRunnable);
    }

    @Override
    public void setMotor(final FsuMotorInfo fsuSeatMotorInfo) {
        mExecutorService = newExecutor();
        Runnable setMotorRunnable = new Runnable() {
            @Override
            public void run() {
                // Success returns the caller's motor object. A failure returns null.
                int ret = DalreRenJni.getmInstance().motorInfo(mBluetoothLeControl,DalreRenJni.MODE_WRITE,mFsuBasicInfo,fsuSeatMotorInfo);
                if (ret == 1){
                    ResultBean<FsuMotorInfo> resultBean = setResultBean(true,"",fsuSeatMotorInfo);
                    mBleGeneraFsuSdkCallback.setMotor(resultBean);
                }else {
                    ResultBean<FsuMotorInfo> resultBean = setResultBean(false, String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.setMotor(resultBean);
                }
            }
        };
        mExecutorService.execute(setMotorRunnable);
    }

    @Override
    public void getCardUser(FsuUserInfo.FsuUserOpenInfo fsuUserOpenInfo) {

    }

    @Override
    public void setCardUser(final FsuUserInfo fsuUserInfo) {
        mExecutorService = newExecutor();
        Runnable setCardUserRunnable = new Runnable() {
            @Override
            public void run() {
                // cardUser is called only with MODE_WRITE in this class. The caller's object is
                // returned on success.
                int ret = DalreRenJni.getmInstance().cardUser(mBluetoothLeControl,DalreRenJni.MODE_WRITE,mFsuBasicInfo,fsuUserInfo);
                if (ret == 1){
                    ResultBean<FsuUserInfo> resultBean = setResultBean(true,"",fsuUserInfo);
                    mBleGeneraFsuSdkCallback.setCardUser(resultBean);
                }else {
                    ResultBean<FsuUserInfo> resultBean = setResultBean(false,String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.setCardUser(resultBean);
                }
            }
        };
        mExecutorService.execute(setCardUserRunnable);
    }

    @Override
    public void getParameter() {
        mExecutorService = newExecutor();
        Runnable getParameterRunnable = new Runnable() {
            @Override
            public void run() {
                FsuParameterInfo fsuParameterInfo = new FsuParameterInfo();
                // Read direction of parameterInfo into a new object.
                int ret = DalreRenJni.getmInstance().parameterInfo(mBluetoothLeControl,DalreRenJni.MODE_READ,mFsuBasicInfo,fsuParameterInfo);
                if (ret == 1){
                    ResultBean<FsuParameterInfo> resultBean = setResultBean(true,"",fsuParameterInfo);
                    mBleGeneraFsuSdkCallback.getParameter(resultBean);
                }else {
                    ResultBean<FsuParameterInfo> resultBean = setResultBean(false,String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.getParameter(resultBean);
                }
            }
        };
        mExecutorService.execute(getParameterRunnable);
    }

    @Override
    public void setParameter(final FsuParameterInfo fsuParameterInfo) {
        mExecutorService = newExecutor();
        Runnable setParameterRunnable = new Runnable() {
            @Override
            public void run() {
                // Write direction of parameterInfo. Its success result returns the caller's
                // object.
                int ret = DalreRenJni.getmInstance().parameterInfo(mBluetoothLeControl,DalreRenJni.MODE_WRITE,mFsuBasicInfo,fsuParameterInfo);
                if (ret == 1){
                    ResultBean<FsuParameterInfo> resultBean = setResultBean(true,"",fsuParameterInfo);
                    mBleGeneraFsuSdkCallback.setParameter(resultBean);
                }else {
                    ResultBean<FsuParameterInfo>resultBean = setResultBean(false,String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.setParameter(resultBean);
                }
            }
        };
        mExecutorService.execute(setParameterRunnable);
    }

    @Override
    public void getDo() {
        mExecutorService = newExecutor();
        Runnable getDoRunnable = new Runnable() {
            @Override
            public void run() {
                FsuDoInfo fsuDoInfo = new FsuDoInfo();
                // doInfo is called in three modes in this class: MODE_READ here, MODE_WRITE in
                // setDo and MODE_ACTION in actionDo.
                int ret = DalreRenJni.getmInstance().doInfo(mBluetoothLeControl,DalreRenJni.MODE_READ,mFsuBasicInfo,fsuDoInfo);
                if (ret == 1){
                    ResultBean<FsuDoInfo> resultBean = setResultBean(true,"",fsuDoInfo);
                    mBleGeneraFsuSdkCallback.getDo(resultBean);
                }else {
                    ResultBean<FsuDoInfo> resultBean = setResultBean(false,String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.getDo(resultBean);
                }
            }
        };
        mExecutorService.execute(getDoRunnable);
    }

    @Override
    public void setDo(final FsuDoInfo fsuDoInfo) {
        mExecutorService = newExecutor();
        Runnable setDoRunnable = new Runnable() {
            @Override
            public void run() {
                // Sends the caller's object with MODE_WRITE and returns it on success.
                int ret = DalreRenJni.getmInstance().doInfo(mBluetoothLeControl,DalreRenJni.MODE_WRITE,mFsuBasicInfo,fsuDoInfo);
                if (ret == 1){
                    ResultBean<FsuDoInfo> resultBean = setResultBean(true,"",fsuDoInfo);
                    mBleGeneraFsuSdkCallback.setDo(resultBean);
                }else {
                    ResultBean<FsuDoInfo> resultBean = setResultBean(false,String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.setDo(resultBean);
                }
            }
        };
        mExecutorService.execute(setDoRunnable);

    }

    @Override
    public void actionDo(final FsuDoInfo fsuDoInfo) {
        mExecutorService = newExecutor();
        Runnable actionDoRunnable = new Runnable() {
            @Override
            public void run() {
                // Same call and object flow as setDo, except for the MODE_ACTION argument, and its
                // result goes to callback.actionDo.
                int ret = DalreRenJni.getmInstance().doInfo(mBluetoothLeControl,DalreRenJni.MODE_ACTION,mFsuBasicInfo,fsuDoInfo);
                if (ret == 1){
                    ResultBean<FsuDoInfo> resultBean = setResultBean(true,"",fsuDoInfo);
                    mBleGeneraFsuSdkCallback.actionDo(resultBean);
                }else {
                    ResultBean<FsuDoInfo> resultBean = setResultBean(false,String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.actionDo(resultBean);
                }
            }
        };
        mExecutorService.execute(actionDoRunnable);
    }

    @Override
    public void getEvents(int numOfEvents) {
        mExecutorService = newExecutor();
        Runnable getEventsRunnable = new Runnable() {
            @Override
            public void run() {
                // A fresh FsuEventInfo is passed to readFsuEvents, which takes neither a mode nor
                // a count argument.
                FsuEventInfo fsuEventInfo = new FsuEventInfo();
                int ret = DalreRenJni.getmInstance().readFsuEvents(mBluetoothLeControl,mFsuBasicInfo,fsuEventInfo);
                if (ret == 1){
                    ResultBean<FsuEventInfo> resultBean = setResultBean(true,"",fsuEventInfo);
                    mBleGeneraFsuSdkCallback.getEvents(resultBean);
                }else {
                    ResultBean<FsuEventInfo> resultBean = setResultBean(false,String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.getEvents(resultBean);
                }
            }
        };
        mExecutorService.execute(getEventsRunnable);
    }


    @Override
    public void openOnline(final int userId, final Date beginTime, final Date endTime, final int lockId) {
        mExecutorService = newExecutor();
        Runnable openOnlineRunnable = new Runnable() {
            @Override
            public void run() {
                OnlineOpenInfo onlineOpenInfo = new OnlineOpenInfo();
                // The times are converted at minute precision with dateToBytesYMDHM, unlike the
                // handshake time in connect, which uses dateToBytesYMDHMS with seconds.
                onlineOpenInfo.setBeginTime(TimeUtils.dateToBytesYMDHM(beginTime));
                onlineOpenInfo.setEndTime(TimeUtils.dateToBytesYMDHM(endTime));
                onlineOpenInfo.setLockId(lockId);
                onlineOpenInfo.setUserId(userId);
                int ret = DalreRenJni.getmInstance().onlineOpen(mBluetoothLeControl,mFsuBasicInfo,onlineOpenInfo);
                if (ret == 1){
                    // Success reports a null object, so the OnlineOpenInfo built above never
                    // reaches the caller.
                    ResultBean<OnlineOpenInfo> resultBean = setResultBean(true,"",null);
                    mBleGeneraFsuSdkCallback.openOnline(resultBean);
                }else {
                    ResultBean<OnlineOpenInfo>resultBean = setResultBean(false,String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.openOnline(resultBean);
                }
            }
        };
        mExecutorService.execute(openOnlineRunnable);
    }

    @Override
    public void getFsuTime() {
        mExecutorService = newExecutor();
        final Runnable getFsuTimeRunnable = new Runnable() {
            @Override
            public void run() {
                FsuGeneralInfo fsuGeneralInfo = new FsuGeneralInfo();
                int ret = DalreRenJni.getmInstance().timeInfo(mBluetoothLeControl,DalreRenJni.MODE_READ,mFsuBasicInfo,fsuGeneralInfo);
                if (ret == 1){
                    // The result holds only the Date taken from fsuGeneralInfo after the native
                    // call, not the info object itself.
                    ResultBean<Date> resultBean = setResultBean(true, "", fsuGeneralInfo.getFsuTime());
                    mBleGeneraFsuSdkCallback.getFsuTime(resultBean);
                }else {
                    ResultBean<Date> resultBean = setResultBean(false,String.valueOf(ret),null);
                    mBleGeneraFsuSdkCallback.getFsuTime(resultBean);
                }
            }
        };
        mExecutorService.execute(getFsuTimeRunnable);
    }

    @Override
    public void setFsuTime(final Date fsuTime) {
        mExecutorService = newExecutor();
        Runnable setFsuTimeRunnable = new Runnable() {
            @Override
            public void run() {
                FsuGeneralInfo fsuGeneralInfo = new FsuGeneralInfo();
                fsuGeneralInfo.setFsuTime(fsuTime);
                int ret = DalreRenJni.getmInstance().timeInfo(mBluetoothLeControl,DalreRenJni.MODE_WRITE,mFsuBasicInfo,fsuGeneralInfo);
                if (ret == 1){
                    // Returns the time that fsuGeneralInfo holds after the write call, rather than
                    // the info object.
                    ResultBean<Date> resultBean = setResultBean(true, "", fsuGeneralInfo.getFsuTime());
                    mBleGeneraFsuSdkCallback.setFsuTime(resultBean);
                }else {
                    ResultBean<Date> resultBean = setResultBean(false, String.valueOf(ret), null);
                    mBleGeneraFsuSdkCallback.setFsuTime(resultBean);
                }
            }
        };
        mExecutorService.execute(setFsuTimeRunnable);
    }

    @Override
    public void generalTransfer(final FsuNetworkTransfer fsuNetworkTransfer,final BleGeneralTransferCallback bleGeneralTransferCallback) {
        mExecutorService = newExecutor();
        Runnable transmitNetworkData = new Runnable() {
            @Override
            public void run() {
                int ret = DalreRenJni.getmInstance().generaFsuTransfer(mBluetoothLeControl,mFsuBasicInfo,fsuNetworkTransfer);
                if (ret == 1){
                    ResultBean<FsuNetworkTransfer> resultBean = setResultBean(true,fsuNetworkTransfer.getDataString(),fsuNetworkTransfer);
                    bleGeneralTransferCallback.generalTransfer(resultBean);
                }else {
                    ResultBean<FsuNetworkTransfer> resultBean = setResultBean(false,String.valueOf(ret),fsuNetworkTransfer);
                    bleGeneralTransferCallback.generalTransfer(resultBean);
                }
            }
        };
        mExecutorService.execute(transmitNetworkData);
    }

    /**
     * The executor for a new request. The one it replaces is shut down, so its thread ends once its
     * task is done.
     */
    private static ExecutorService newExecutor() {
        if (mExecutorService != null) mExecutorService.shutdown();
        return Executors.newSingleThreadExecutor();
    }

    /**
     * Builds every reply in this class. On success msg is empty for most requests, and it is
     * TIMEOUT only for a connect that never reached the handshake.
     */
    private <T> ResultBean<T> setResultBean(boolean ret, String msg, T obj){
        ResultBean<T> resultBean = new ResultBean<>();
        resultBean.setRet(ret);
        resultBean.setMsg(msg);
        resultBean.setObj(obj);
        return resultBean;
    }


    /**
     * Reacts to events from BluetoothLeControl on the thread that reports them. Only onDisconnect
     * and onReadRssi call the SDK callback; the service and descriptor events only set the two
     * flags the connect loop waits on.
     */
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
        public void onConnected(String mac) {
            Log.d(TAG, "connected ble device");
        }

        @Override
        public void onDisconnect(String mac) {
            // Unlike the other BLE events, this one has no MAC check. It passes a new ResultBean
            // whose fields are never set.
            ResultBean<FsuGeneralInfo> resultBean = new ResultBean<>();
            mBleGeneraFsuSdkCallback.disConnect(resultBean);
        }

        @Override
        public void onDisplayGattServices(String mac, boolean success) {
            // Only a successful discovery for this MAC sets the flag. A failure, or an event for
            // another address, leaves it as it was.
            if (mMac.equals(mac)) {
                if (success == true)
                    isDisplayGattServices = true;
            }
        }

        @Override
        public void onDescriptorWrite(String mac, boolean success) {
            // Same rules as the services flag, and the connect loop needs both before it sends the
            // handshake.
            if (mMac.equals(mac)) {
                if (success == true)
                    isDescriptorWrite = true;
            }
        }

        @Override
        public void onReadRssi(String mac, int rssi) {
            // Forwards each reading with no MAC check, on the thread that reports it.
            mBleGeneraFsuSdkCallback.rssi(rssi);
        }

        // Reported data is currently not processed
        @Override
        public void onReport(String mac, byte[] value) {
            if (mMac.equals(mac)) {
                if (value == null || value.length <= 0)
                    return;
            }
        }

        @Override
        public void onNbIoTReceive(String mac, byte[] value) {

        }
    };

    /**
     * Polls RSSI once per second, and each reading comes back through onReadRssi. An interrupt ends
     * the polling: destroy, disconnect and a later startRssiListener stop it with shutdownNow.
     */
    public void startRssiListener() {
        // Because the field is static, replacing it leaves one poller for the whole process.
        // Interrupting the old thread makes its sleep throw, which ends its loop.
        if (mExecutorRssi != null) mExecutorRssi.shutdownNow();
        mExecutorRssi = Executors.newSingleThreadExecutor();
        Runnable rssiRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked once when the task starts. If init has not run, the task ends at once
                // and no polling happens.
                if (mBluetoothLeControl != null) {
                    while (true) {
                        mBluetoothLeControl.readRssi();
                        try {
                            // One second between readings. An interrupt that lands during readRssi
                            // still ends the loop, because sleep throws at once when the thread's
                            // interrupt flag is already set.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        };
        mExecutorRssi.execute(rssiRunnable);
    }
}
