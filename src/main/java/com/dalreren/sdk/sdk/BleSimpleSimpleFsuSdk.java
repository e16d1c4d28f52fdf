/*
 * Drives an FSU device over Bluetooth LE through a BluetoothLeControl link and native DalreRenJni
 * calls. init wires the link to the internal mBleControlCallback. A connect variant then waits on
 * a worker thread until service discovery and descriptor-write notifications have both arrived for
 * the current MAC, and runs the native handshake. Each later command builds its request, runs one
 * native call on a fresh single-thread executor using the shared link and the FsuBasicInfo session
 * state, and reports to the matching BleSimpleFsuSdkCallback method. Its ResultBean has ret true
 * only when the native call returned 1. Unsolicited reports and NB-IoT frames arriving on the link
 * are decoded the same way and pushed to the callback.
 */
package com.dalreren.sdk.sdk;

import android.content.Context;

import com.dalreren.sdk.bean.FsuBasicBean;
import com.dalreren.sdk.bean.FsuStatusBean;
import com.dalreren.sdk.bean.ResultBean;
import com.dalreren.sdk.bean.SdkInfo;
import com.dalreren.sdk.ble.BleControlCallback;
import com.dalreren.sdk.ble.BluetoothLeControl;
import com.dalreren.sdk.data.FsuBasicInfo;
import com.dalreren.sdk.data.FsuEventInfo;
import com.dalreren.sdk.data.FsuLoraInfo;
import com.dalreren.sdk.data.FsuNbiotInfo;
import com.dalreren.sdk.data.FsuNetworkTransfer;
import com.dalreren.sdk.data.FsuPppInfo;
import com.dalreren.sdk.data.FsuReportInfo;
import com.dalreren.sdk.data.FsuRtmpInfo;
import com.dalreren.sdk.data.FsuServerInfo;
import com.dalreren.sdk.data.FsuSimInfo;
import com.dalreren.sdk.data.FsuSystemCodeInfo;
import com.dalreren.sdk.data.FsuThresholdInfo;
import com.dalreren.sdk.data.FsuWirelessInfo;
import com.dalreren.sdk.data.OnlineOpenInfo;
import com.dalreren.sdk.jni.DalreRenJni;
import com.dalreren.sdk.utils.HexUtil;
import com.dalreren.sdk.utils.Log;
import com.dalreren.sdk.utils.TimeUtils;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * FSU SDK library implementation class, Bluetooth connection info
 * 基本fsu库的实现类，蓝牙连接信息
 */

public class BleSimpleSimpleFsuSdk implements BleSimpleFsuSdkInterFace {

    private static final String TAG = BleSimpleSimpleFsuSdk.class.getSimpleName();
    /**
     * Stored by init and handed to the control's init; nothing else in this class reads it.
     */
    private Context mContext;
    /**
     * 蓝牙控制的总类
     */
    private BluetoothLeControl mBluetoothLeControl;
    /**
     * Session state passed to every native call: the system code, the time sent with the
     * handshake, and what the handshake fills in (device id, MAC, versions, transfer key). The two
     * connect overloads that take a system code replace it. connectAndOpen and every command reuse
     * whichever one is current.
     */
    private FsuBasicInfo mFsuBasicInfo;
    /**
     * Static, so every instance shares these executors. Each command assigns a new single-thread
     * executor here and shuts down the one it replaces, and destroy() and disconnect() shut down
     * whichever one the field holds last.
     */
    private static ExecutorService mExecutorService, mExecutorRssi;
    /**
     * Milliseconds the connect loops wait for both link flags; 10 * 1000 = 10000, so ten seconds.
     * Static, so a change applies to every instance.
     */
    private static long TIME_OUT = 10 * 1000;
    /**
     * Written by mBleControlCallback on the BLE callback thread and polled by the connect task on
     * its executor thread. volatile makes each write visible to that polling loop.
     */
    private volatile boolean isDescriptorWrite, isDisplayGattServices;
    public static final int FSU_RESTART = 0;
    public static final int FSU_STOP = 1;
    public static final int FSU_RUN = 2;

    public static long getTimeOut() {
        return TIME_OUT;
    }

    /**
     * Timeout setting
     * 超时通信时间设置
     *
     * @param timeOut
     */
    public static void setTimeOut(long timeOut) {
        // A value set before a connect call is seen by that call's wait loop, because the task is
        // submitted after the write. There is no range check. With 0, the loop test 0 > elapsed is
        // false at once, so the task reports "TIMEOUT" without waiting.
        TIME_OUT = timeOut;
    }

    public BluetoothLeControl getBluetoothLeControl() {
        return mBluetoothLeControl;
    }

    /**
     * This is the callback for logical processing
     * 逻辑处理的回调
     */
    private BleSimpleFsuSdkCallback mBleSimpleFsuSdkCallback;

    /**
     * Address that incoming events must match. onDisplayGattServices, onDescriptorWrite, onReport
     * and onNbIoTReceive ignore any other address. Set by init, setMac and connect(String,
     * byte[]).
     */
    private String mMac;

    public String getMac() {
        return mMac;
    }

    /**
     * Changes only the event filter. Unlike connect(String, byte[]), it does not pass the address
     * to BluetoothLeControl.
     */
    public void setMac(String mac) {
        mMac = mac;
    }


    /**
     * Must run before the connect and command methods, which dereference mBluetoothLeControl
     * without a null check. The init callback reports success at once with an empty SdkInfo; it
     * does not wait for any link state.
     */
    @Override
    public void init(Context context, String mac, final String cardNum, BleSimpleFsuSdkCallback callback) {
        mContext = context;
        mBleSimpleFsuSdkCallback = callback;
        mMac = mac;

        mBluetoothLeControl = new BluetoothLeControl();
        mFsuBasicInfo = new FsuBasicInfo();
        // mBleControlCallback is a field initializer, so it already exists when it is handed over
        // here. Its flag updates are what end the connect waits.
        mBluetoothLeControl.init(mContext, mMac, mBleControlCallback);
        mBleSimpleFsuSdkCallback.init(setResultBean(true, "", new SdkInfo()));
    }

    /**
     * The RSSI poller gets shutdownNow so its sleep is interrupted and its loop returns. The
     * command executor only gets shutdown, so a command already running finishes. The link is then
     * closed, and the control's pause and destroy steps run in that order.
     */
    @Override
    public void destroy() {
        if (mExecutorRssi != null) {
            mExecutorRssi.shutdownNow();
        }
        if (mExecutorService != null) {
            mExecutorService.shutdown();
        }
        if (mBluetoothLeControl != null) {
            mBluetoothLeControl.disconnect();
            mBluetoothLeControl.onPause();
            mBluetoothLeControl.onDestroy();
        }
    }

    /**
     * Runs the handshake and then an online open on the same worker thread, so the open is sent
     * only after a successful handshake. It reuses the current mFsuBasicInfo and its system code
     * rather than building a new one. connect is reported first, then onlineOpen. After a failed
     * or timed-out handshake, onlineOpen is never reported.
     */
    public void connectAndOpen(final int userId, final Date beginTime, final Date endTime, final int openTime) {
        // Both flags are cleared before connect() so that only notifications from this attempt can
        // end the wait below.
        isDescriptorWrite = false;
        isDisplayGattServices = false;
        mBluetoothLeControl.connect();
        // newExecutor shuts down the previous command executor, and this line replaces the static
        // field with the new one.
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // nanoTime divided by 1000000 gives milliseconds on a monotonic clock, so changing
                // the phone's wall clock does not stretch or cut the wait. The loop rechecks both
                // flags until elapsed time reaches TIME_OUT.
                long startTime = System.nanoTime() / 1000000;
                while (TIME_OUT > System.nanoTime() / 1000000 - startTime) {
                    if (isDescriptorWrite && isDisplayGattServices) {
                        // The time sent with the handshake is the phone's current time, to the
                        // second, taken just before the native call.
                        mFsuBasicInfo.setFsuTime(TimeUtils.dateToBytesYMDHMS(new Date()));
                        int ret = DalreRenJni.getmInstance().connect(mBluetoothLeControl, mFsuBasicInfo);
                        // A native return of 1 means success. Any other value becomes the failure
                        // message as text; for example, a return of 0 gives "0".
                        if (ret == 1) {
                            // Hands the transfer key, which the handshake stored in mFsuBasicInfo,
                            // to the link object before the open request below is sent.
                            mBluetoothLeControl.setTransKey(mFsuBasicInfo.getTrancKey());
                            FsuBasicBean basicBean = new FsuBasicBean();
                            // The raw device id bytes are turned into a hex string for the bean.
                            basicBean.setDeviceId(HexUtil.encodeHexStr(mFsuBasicInfo.getDeviceId()));
                            basicBean.setMac(mFsuBasicInfo.getMac());
                            basicBean.setSwVersion(mFsuBasicInfo.getVersion());
                            basicBean.setHwVersion(mFsuBasicInfo.getHardware());
                            mBleSimpleFsuSdkCallback.connect(setResultBean(true, "connect successfully", basicBean));

                            //开锁
                            OnlineOpenInfo onlineOpenInfo = new OnlineOpenInfo();
                            // Widens the open window by one hour on each side, so 10:00 to 12:00
                            // becomes 09:00 to 13:00. setTime changes the caller's Date objects in
                            // place, so the caller sees the widened times afterwards.
                            beginTime.setTime(beginTime.getTime() - 60 * 60 * 1000);
                            endTime.setTime(endTime.getTime() + 60 * 60 * 1000);
                            // Open times are packed to minute resolution, while the handshake time
                            // above keeps seconds.
                            onlineOpenInfo.setBeginTime(TimeUtils.dateToBytesYMDHM(beginTime));
                            onlineOpenInfo.setEndTime(TimeUtils.dateToBytesYMDHM(endTime));
                            // The lock id is fixed at 1 here; openOnline takes it from its caller
                            // instead.
                            onlineOpenInfo.setLockId(1);
                            onlineOpenInfo.setUserId(userId);
                            onlineOpenInfo.setOpenTime(openTime);
                            int onRet = DalreRenJni.getmInstance().onlineOpen(mBluetoothLeControl, mFsuBasicInfo, onlineOpenInfo);
                            if (onRet == 1) {
                                mBleSimpleFsuSdkCallback.onlineOpen(setResultBean(true, "", null));
                            } else {
                                mBleSimpleFsuSdkCallback.onlineOpen(setResultBean(false, String.valueOf(onRet), null));
                            }
                        } else {
                            mBluetoothLeControl.disconnect();
                            mBleSimpleFsuSdkCallback.connect(setResultBean(false, String.valueOf(ret), null));
                        }
                        // Only one handshake is attempted per call. Success and failure both end
                        // the task, and a failure also drops the link before it is reported, so a
                        // connect made from the failure callback opens a new link.
                        return;
                    }
                }
                // Reached only when TIME_OUT passes without both flags set. The link is closed,
                // and the message "TIMEOUT" tells this case apart from numeric native codes.
                mBluetoothLeControl.disconnect();
                mBleSimpleFsuSdkCallback.connect(setResultBean(false, "TIMEOUT", null));
            }
        });
    }

    /**
     * Switches to another device. The new MAC becomes the event filter and is passed to the
     * control class's static setter before connect() is called. A fresh FsuBasicInfo holding only
     * the given system code replaces the previous session state. The wait and handshake match
     * connectAndOpen, without the open step.
     */
    public void connect(String mac, byte[] systemCode) {
        mFsuBasicInfo = new FsuBasicInfo();
        mFsuBasicInfo.setSysCode(systemCode);
        mMac = mac;
        isDescriptorWrite = false;
        isDisplayGattServices = false;
        BluetoothLeControl.setmMac(mMac);
        mBluetoothLeControl.connect();
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                long startTime = System.nanoTime() / 1000000;
                while (TIME_OUT > System.nanoTime() / 1000000 - startTime) {
                    if (isDescriptorWrite && isDisplayGattServices) {
                        mFsuBasicInfo.setFsuTime(TimeUtils.dateToBytesYMDHMS(new Date()));
                        int ret = DalreRenJni.getmInstance().connect(mBluetoothLeControl, mFsuBasicInfo);
                        if (ret == 1) {
                            mBluetoothLeControl.setTransKey(mFsuBasicInfo.getTrancKey());
                            FsuBasicBean basicBean = new FsuBasicBean();
                            basicBean.setDeviceId(HexUtil.encodeHexStr(mFsuBasicInfo.getDeviceId()));
                            basicBean.setMac(mFsuBasicInfo.getMac());
                            basicBean.setSwVersion(mFsuBasicInfo.getVersion());
                            basicBean.setHwVersion(mFsuBasicInfo.getHardware());
                            mBleSimpleFsuSdkCallback.connect(setResultBean(true, "connect successfully", basicBean));
                        } else {
                            mBluetoothLeControl.disconnect();
                            mBleSimpleFsuSdkCallback.connect(setResultBean(false, String.valueOf(ret), null));
                        }
                        return;
                    }
                }
                mBluetoothLeControl.disconnect();
                mBleSimpleFsuSdkCallback.connect(setResultBean(false, "TIMEOUT", null));
            }
        });
    }

    /**
     * Keeps mMac and the control's address as set by init or an earlier connect, and renews only
     * the session state with the given system code. With needDisplay true, a successful handshake
     * is followed on the same thread by a status read. Its result goes to onReport, the same
     * callback that unsolicited reports use.
     */
    @Override
    public void connect(byte[] systemCode, final boolean needDisplay) {
        mFsuBasicInfo = new FsuBasicInfo();
        mFsuBasicInfo.setSysCode(systemCode);
        isDescriptorWrite = false;
        isDisplayGattServices = false;
        mBluetoothLeControl.connect();
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                long startTime = System.nanoTime() / 1000000;
                while (TIME_OUT > System.nanoTime() / 1000000 - startTime) {
                    if (isDescriptorWrite && isDisplayGattServices) {
                        mFsuBasicInfo.setFsuTime(TimeUtils.dateToBytesYMDHMS(new Date()));
                        int ret = DalreRenJni.getmInstance().connect(mBluetoothLeControl, mFsuBasicInfo);
                        if (ret == 1) {
                            mBluetoothLeControl.setTransKey(mFsuBasicInfo.getTrancKey());
                            FsuBasicBean basicBean = new FsuBasicBean();
                            basicBean.setDeviceId(HexUtil.encodeHexStr(mFsuBasicInfo.getDeviceId()));
                            basicBean.setMac(mFsuBasicInfo.getMac());
                            basicBean.setSwVersion(mFsuBasicInfo.getVersion());
                            basicBean.setHwVersion(mFsuBasicInfo.getHardware());
                            mBleSimpleFsuSdkCallback.connect(setResultBean(true, "connect successfully", basicBean));
                            //连接时，将fsu主动上报的信息，主动取出来
                            if (needDisplay) {
                                FsuReportInfo fsuReportInfo = new FsuReportInfo();
                                // Runs only inside the success branch, so it uses the session
                                // state the handshake has just filled.
                                int onRet = DalreRenJni.getmInstance().getFsuStatus(mBluetoothLeControl, mFsuBasicInfo, fsuReportInfo);
                                if (onRet == 1) {
                                    mBleSimpleFsuSdkCallback.onReport(setResultBean(true, "get fsu status successfully", fsuReportInfo));
                                } else {
                                    mBleSimpleFsuSdkCallback.onReport(setResultBean(false, String.valueOf(onRet), null));
                                }
                            }
                        } else {
                            mBluetoothLeControl.disconnect();
                            mBleSimpleFsuSdkCallback.connect(setResultBean(false, String.valueOf(ret), null));
                        }
                        return;
                    }
                }
                mBluetoothLeControl.disconnect();
                mBleSimpleFsuSdkCallback.connect(setResultBean(false, "TIMEOUT", null));
            }
        });
    }

    /**
     * Reports success right away, without waiting for the link to close. If the control also calls
     * onDisconnect, disConnect is reported a second time, carrying an empty ResultBean.
     */
    @Override
    public void disconnect() {
        mBluetoothLeControl.disconnect();
        // shutdown() lets a running task finish and accepts no new ones. It does not interrupt the
        // task; the RSSI polling is interrupted with shutdownNow(), which ends it.
        if (mExecutorRssi != null && !mExecutorRssi.isShutdown()) mExecutorRssi.shutdownNow();
        if (mExecutorService != null && !mExecutorService.isShutdown()) mExecutorService.shutdown();
        mBleSimpleFsuSdkCallback.disConnect(setResultBean(true, "disconnect", null));
    }

    /**
     * Dates are used as given, without connectAndOpen's one-hour widening, and the lock id comes
     * from the caller. Nothing here checks that a handshake has succeeded; the native return code
     * carries any failure.
     */
    @Override
    public void openOnline(final int userId, final Date beginTime, final Date endTime,
                           final int lockId, final int openTime) {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                OnlineOpenInfo onlineOpenInfo = new OnlineOpenInfo();
                onlineOpenInfo.setBeginTime(TimeUtils.dateToBytesYMDHM(beginTime));
                onlineOpenInfo.setEndTime(TimeUtils.dateToBytesYMDHM(endTime));
                onlineOpenInfo.setLockId(lockId);
                onlineOpenInfo.setUserId(userId);
                onlineOpenInfo.setOpenTime(openTime);
                int ret = DalreRenJni.getmInstance().onlineOpen(mBluetoothLeControl, mFsuBasicInfo, onlineOpenInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.onlineOpen(setResultBean(true, "", null));
                } else {
                    mBleSimpleFsuSdkCallback.onlineOpen(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });

    }

    /**
     * The FsuEventInfo is filled by the native call and passed whole to readEvent on success. On
     * failure, obj is null.
     */
    @Override
    public void readEvents(int max) {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                FsuEventInfo fsuEventInfo = new FsuEventInfo();
                int ret = DalreRenJni.getmInstance().readFsuEvents(mBluetoothLeControl, mFsuBasicInfo, fsuEventInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.readEvent(setResultBean(true, "", fsuEventInfo));
                } else {
                    mBleSimpleFsuSdkCallback.readEvent(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * Sends the caller's system code object through the native call; success carries no object.
     */
    @Override
    public void setSystemCode(final FsuSystemCodeInfo fsuSystemCodeInfo) {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                int ret = DalreRenJni.getmInstance().setSystemCode(
                        mBluetoothLeControl, mFsuBasicInfo, fsuSystemCodeInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.setSystemCode(setResultBean(true, "", null));
                } else {
                    mBleSimpleFsuSdkCallback.setSystemCode(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * The new id is placed in the session state, which is how the native call receives it. Success
     * returns the id as a hex string, so the bytes 0x0A 0xFF give "0aff" or "0AFF", depending on
     * HexUtil's case.
     */
    @Override
    public void setDeviceId(final byte[] id) {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                mFsuBasicInfo.setDeviceId(id);
                int ret = DalreRenJni.getmInstance().setDeviceId(mBluetoothLeControl, mFsuBasicInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.setDeviceId(setResultBean(true, "", HexUtil.encodeHexStr(id)));
                } else {
                    mBleSimpleFsuSdkCallback.setDeviceId(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * Performs two native reads in sequence on one thread, status first and SIM information
     * second, and merges them into one FsuStatusBean. If the status read fails, the SIM read is
     * skipped. Each failure reports its own return code.
     */
    @Override
    public void getFsuStatus() {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                FsuReportInfo fsuReportInfo = new FsuReportInfo();
                int onRet = DalreRenJni.getmInstance().getFsuStatus(mBluetoothLeControl, mFsuBasicInfo, fsuReportInfo);
                if (onRet == 1) {
                    FsuSimInfo fsuSimInfo = new FsuSimInfo();
                    int ret = DalreRenJni.getmInstance().getSimInfo(mBluetoothLeControl, mFsuBasicInfo, fsuSimInfo);
                    if (ret == 1) {
                        // Both flags start as "CLOSE" and become "OPEN" if any entry reports 1.
                        // With two locks reporting 0 and 1 the result is "OPEN"; an empty list
                        // leaves both "CLOSE".
                        String isLock = "CLOSE";
                        String magnOpen = "CLOSE";
                        for (FsuReportInfo.LockStatus lockStatus : fsuReportInfo.getLockStatus()) {
                            if (lockStatus.getLock() == 1) {
                                isLock = "OPEN";
                            }
                            if (lockStatus.getMagnetometer() == 1) {
                                magnOpen = "OPEN";
                            }
                        }
                        // Temperature is printed with %s plus the Celsius sign, and battery as an
                        // integer plus "%", so 80 gives "80%". The voltage field is the fixed text
                        // "4.5V", not a device reading. The last numeric field is 109 minus twice
                        // the parsed RSRQ, so "10" gives 109 - 20 = "89". A non-integer RSRQ
                        // throws NumberFormatException inside the task, and then no getFsuStatus
                        // callback is sent.
                        FsuStatusBean fsuStatusBean = new FsuStatusBean(
                                fsuSimInfo.getImei(),
                                fsuSimInfo.getImsi(),
                                String.format("%s\u2103", fsuReportInfo.getTemperature()),
                                String.format("%d", fsuReportInfo.getBattery()) + "%",
                                "4.5V",
                                fsuSimInfo.getSinr(),
                                String.valueOf(109 - Integer.valueOf(fsuSimInfo.getRsrq()) * 2), isLock, magnOpen);
                        mBleSimpleFsuSdkCallback.getFsuStatus(setResultBean(true, "get fsu status successfully", fsuStatusBean));
                    } else {
                        mBleSimpleFsuSdkCallback.getFsuStatus(setResultBean(false, String.valueOf(ret), null));
                    }
                } else {
                    mBleSimpleFsuSdkCallback.getFsuStatus(setResultBean(false, String.valueOf(onRet), null));
                }
            }
        });
    }

    /**
     * Passes the fixed value -1 as the third native argument; success carries no object.
     */
    @Override
    public void reset() {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                int ret = DalreRenJni.getmInstance().reset(mBluetoothLeControl, mFsuBasicInfo, -1);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.reset(setResultBean(true, "", null));
                } else {
                    mBleSimpleFsuSdkCallback.reset(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * Fills a fresh FsuPppInfo from the device and returns it on success.
     */
    @Override
    public void getPpp() {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                FsuPppInfo fsuPppInfo = new FsuPppInfo();
                int ret = DalreRenJni.getmInstance().pppInfo(
                        mBluetoothLeControl, mFsuBasicInfo, fsuPppInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.getPpp(setResultBean(true, "", fsuPppInfo));
                } else {
                    mBleSimpleFsuSdkCallback.getPpp(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * getServer and setServer share the native serverInfo call. MODE_READ fills the fresh object
     * passed here, and MODE_WRITE sends the caller's object.
     */
    @Override
    public void getServer() {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                FsuServerInfo fsuServerInfo = new FsuServerInfo();
                int ret = DalreRenJni.getmInstance().serverInfo(
                        mBluetoothLeControl, DalreRenJni.MODE_READ, mFsuBasicInfo, fsuServerInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.getServer(setResultBean(true, "", fsuServerInfo));
                } else {
                    mBleSimpleFsuSdkCallback.getServer(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * On success, the caller's own FsuServerInfo is echoed back as obj.
     */
    @Override
    public void setServer(final FsuServerInfo fsuServerInfo) {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                int ret = DalreRenJni.getmInstance().serverInfo(
                        mBluetoothLeControl, DalreRenJni.MODE_WRITE, mFsuBasicInfo, fsuServerInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.setServer(setResultBean(true, "", fsuServerInfo));
                } else {
                    mBleSimpleFsuSdkCallback.setServer(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * Same read/write split as the server pair, using wirelessInfo; MODE_READ fills a fresh
     * FsuWirelessInfo.
     */
    @Override
    public void getWireless() {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                FsuWirelessInfo fsuWirelessInfo = new FsuWirelessInfo();
                int ret = DalreRenJni.getmInstance().wirelessInfo(
                        mBluetoothLeControl, DalreRenJni.MODE_READ, mFsuBasicInfo, fsuWirelessInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.getWireless(setResultBean(true, "", fsuWirelessInfo));
                } else {
                    mBleSimpleFsuSdkCallback.getWireless(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * MODE_WRITE sends the caller's object, and it is echoed back on success.
     */
    @Override
    public void setWireless(final FsuWirelessInfo fsuWirelessInfo) {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                int ret = DalreRenJni.getmInstance().wirelessInfo(
                        mBluetoothLeControl, DalreRenJni.MODE_WRITE, mFsuBasicInfo, fsuWirelessInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.setWireless(setResultBean(true, "", fsuWirelessInfo));
                } else {
                    mBleSimpleFsuSdkCallback.setWireless(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * Sends the caller's transfer with MODE_WRITE. Incoming frames decoded by nbIoTReceive with
     * MODE_READ are reported on this same setNetworkTransfer callback, so one callback carries
     * both directions.
     */
    @Override
    public void setNetworkTransfer(final FsuNetworkTransfer fsuNetworkTransfer) {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                int ret = DalreRenJni.getmInstance().networkTransfer(
                        mBluetoothLeControl, DalreRenJni.MODE_WRITE, mFsuBasicInfo, fsuNetworkTransfer);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.setNetworkTransfer(setResultBean(true, "", fsuNetworkTransfer));
                } else {
                    mBleSimpleFsuSdkCallback.setNetworkTransfer(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * Writes the caller's thresholds with MODE_WRITE and echoes the object back on success.
     */
    @Override
    public void setThresholdInfo(final FsuThresholdInfo fsuThresholdInfo) {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                int ret = DalreRenJni.getmInstance().thresholdInfo(
                        mBluetoothLeControl, DalreRenJni.MODE_WRITE, mFsuBasicInfo, fsuThresholdInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.setThresholdInfo(setResultBean(true, "", fsuThresholdInfo));
                } else {
                    mBleSimpleFsuSdkCallback.setThresholdInfo(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * Reads thresholds into a fresh object with MODE_READ, using the same native call as the
     * write.
     */
    @Override
    public void getThresholdInfo() {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                FsuThresholdInfo fsuThresholdInfo = new FsuThresholdInfo();
                int ret = DalreRenJni.getmInstance().thresholdInfo(
                        mBluetoothLeControl, DalreRenJni.MODE_READ, mFsuBasicInfo, fsuThresholdInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.getThresholdInfo(setResultBean(true, "", fsuThresholdInfo));
                } else {
                    mBleSimpleFsuSdkCallback.getThresholdInfo(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * The same native SIM read that getFsuStatus uses, returned raw without any formatting or
     * status merge.
     */
    @Override
    public void getSimInfo() {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                FsuSimInfo fsuSimInfo = new FsuSimInfo();
                int ret = DalreRenJni.getmInstance().getSimInfo(mBluetoothLeControl, mFsuBasicInfo, fsuSimInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.getSimInfo(setResultBean(true, "", fsuSimInfo));
                } else {
                    mBleSimpleFsuSdkCallback.getSimInfo(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * The caller builds the OnlineOpenInfo, so its times and lock id are sent unchanged. Success
     * echoes that object back.
     */
    @Override
    public void askRemoteOpen(final OnlineOpenInfo onlineOpenInfo) {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                int ret = DalreRenJni.getmInstance().askRemoteOpen(mBluetoothLeControl, mFsuBasicInfo, onlineOpenInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.askRemoteOpen(setResultBean(true, "", onlineOpenInfo));
                } else {
                    mBleSimpleFsuSdkCallback.askRemoteOpen(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * The flag is passed as 1 for true and 0 for false. Success returns the Boolean flag as obj.
     */
    @Override
    public void enableWarn(final boolean enable) {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                int ret = DalreRenJni.getmInstance().enableWarn(mBluetoothLeControl, mFsuBasicInfo, enable ? 1 : 0);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.enableWarn(setResultBean(true, "", enable));
                } else {
                    mBleSimpleFsuSdkCallback.enableWarn(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * String.getBytes() uses the platform default charset, and the length passed is the byte
     * count, not the character count. "AB" sends 2, and a multi-byte character counts more than
     * once. A null name throws inside the task, so no callback is sent.
     */
    @Override
    public void setBleName(final String bleName) {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                int ret = DalreRenJni.getmInstance().setBleName(mBluetoothLeControl,
                        mFsuBasicInfo, bleName.getBytes(), bleName.getBytes().length);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.setBleName(setResultBean(true, "", bleName));
                } else {
                    mBleSimpleFsuSdkCallback.setBleName(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * isEC travels as text in a fresh FsuSimInfo, so 1 becomes "1". The result goes through
     * setNbiotInfo, the same callback as setNBIoTInfo. Success here carries the text form of isEC;
     * there it carries the info object.
     */
    @Override
    public void setNBIoT(final int isEC) {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                FsuSimInfo fsuSimInfo = new FsuSimInfo();
                fsuSimInfo.setEc(String.valueOf(isEC));
                int ret = DalreRenJni.getmInstance().setNBIoTModuleEC(mBluetoothLeControl,
                        mFsuBasicInfo, fsuSimInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.setNbiotInfo(setResultBean(true, "", String.valueOf(isEC)));
                } else {
                    mBleSimpleFsuSdkCallback.setNbiotInfo(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * The third native argument is fixed at 0, and open is passed unchanged. On success, the
     * message is open as text and obj is true; for example, open 2 gives the message "2".
     */
    @Override
    public void restart(final int open) {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                int ret = DalreRenJni.getmInstance().restart(mBluetoothLeControl,
                        mFsuBasicInfo, 0, open);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.restart(setResultBean(true, String.valueOf(open), true));
                } else {
                    mBleSimpleFsuSdkCallback.restart(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * Writes the caller's NB-IoT settings through nbiotNetworkMode with MODE_WRITE and echoes them
     * back on success.
     */
    @Override
    public void setNBIoTInfo(final FsuNbiotInfo fsuNbiotInfo) {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                int ret = DalreRenJni.getmInstance().nbiotNetworkMode(mBluetoothLeControl,
                        DalreRenJni.MODE_WRITE, mFsuBasicInfo, fsuNbiotInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.setNbiotInfo(setResultBean(true, "", fsuNbiotInfo));
                } else {
                    mBleSimpleFsuSdkCallback.setNbiotInfo(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * RTMP settings use separate native set and get calls rather than a mode flag; the set echoes
     * the caller's object.
     */
    @Override
    public void setRtmpInfo(final FsuRtmpInfo fsuRtmpInfo) {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                int ret = DalreRenJni.getmInstance().setRtmpInfo(mBluetoothLeControl, mFsuBasicInfo, fsuRtmpInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.setRtmpInfo(setResultBean(true, "", fsuRtmpInfo));
                } else {
                    mBleSimpleFsuSdkCallback.setRtmpInfo(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * Fills a fresh FsuRtmpInfo through the separate get call.
     */
    @Override
    public void getRtmpInfo() {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                FsuRtmpInfo fsuRtmpInfo = new FsuRtmpInfo();
                int ret = DalreRenJni.getmInstance().getRtmpInfo(mBluetoothLeControl, mFsuBasicInfo, fsuRtmpInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.getRtmpInfo(setResultBean(true, "", fsuRtmpInfo));
                } else {
                    mBleSimpleFsuSdkCallback.getRtmpInfo(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * LoRa settings, like RTMP, use separate native set and get calls; the set echoes the caller's
     * object.
     */
    @Override
    public void setLoraInfo(final FsuLoraInfo fsuLoraInfo) {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                int ret = DalreRenJni.getmInstance().setLoraInfo(mBluetoothLeControl, mFsuBasicInfo, fsuLoraInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.setLoraInfo(setResultBean(true, "", fsuLoraInfo));
                } else {
                    mBleSimpleFsuSdkCallback.setLoraInfo(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }

    /**
     * Fills a fresh FsuLoraInfo through the separate get call.
     */
    @Override
    public void getLoraInfo() {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                FsuLoraInfo fsuLoraInfo = new FsuLoraInfo();
                int ret = DalreRenJni.getmInstance().getLoraInfo(mBluetoothLeControl, mFsuBasicInfo, fsuLoraInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.getLoraInfo(setResultBean(true, "", fsuLoraInfo));
                } else {
                    mBleSimpleFsuSdkCallback.getLoraInfo(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });
    }


    /**
     * Bridge from the link to this class. Connection and service events only log.
     * Service-discovery and descriptor-write results set the flags that the connect loops wait on.
     * RSSI values are forwarded unchanged. Report data is filtered by address and length, then
     * decoded on an executor so the BLE callback thread is not held by a native call.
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
            // No address check here, unlike the flag handlers. The ResultBean is built directly
            // rather than through setResultBean, so its fields keep whatever the ResultBean
            // constructor sets.
            mBleSimpleFsuSdkCallback.disConnect(new ResultBean());
        }

        @Override
        public void onDisplayGattServices(String mac, boolean status) {
            // Only a true status for the current mMac sets the flag. A false status leaves the
            // flag as it was, so the connect loop keeps waiting until success or TIME_OUT.
            if (mMac.equals(mac) && status) {
                isDisplayGattServices = true;
            }
        }

        @Override
        public void onDescriptorWrite(String mac, boolean status) {
            if (mMac.equals(mac) && status) {
                isDescriptorWrite = true;
            }
        }

        @Override
        public void onReadRssi(String mac, int rssi) {
            // No address filter, so every reading the link delivers is passed on.
            mBleSimpleFsuSdkCallback.rssi(rssi);
        }

        @Override
        public void onReport(String mac, byte[] data) {
            if (mMac.equals(mac) && data != null) {
                // Only packets of exactly 20 bytes are decoded; any other length is dropped
                // without a callback.
                if (data.length == 20) {
                    readReport(data);
                }
            }
        }

        @Override
        public void onNbIoTReceive(String mac, byte[] data) {
            if (mMac.equals(mac) && data != null) {
                // Frames of 19 bytes or more are decoded; shorter ones are dropped without a
                // callback.
                if (data.length >= 19) {
                    nbIoTReceive(data);
                }
            }
        }
    };

    /**
     * Public, so it can also be called directly with raw report bytes. It goes through newExecutor
     * and replaces the command executor, but a command already running still finishes, because
     * shutdown does not interrupt. Only a successful decode is reported; a failure code is
     * dropped.
     */
    public void readReport(final byte[] data) {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                FsuReportInfo fsuReportInfo = new FsuReportInfo();
                int ret = DalreRenJni.getmInstance().fsuReport(mBluetoothLeControl, mFsuBasicInfo, data, data.length, fsuReportInfo);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.onReport(setResultBean(true, "", fsuReportInfo));
                }
            }
        });
    }

    /**
     * The raw frame and its length are wrapped in a transfer object and decoded with MODE_READ.
     * Both success and failure are reported, unlike readReport.
     */
    public void nbIoTReceive(final byte[] data) {
        mExecutorService = newExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                FsuNetworkTransfer transfer = new FsuNetworkTransfer();
                transfer.setData(data);
                transfer.setLen(data.length);
                int ret = DalreRenJni.getmInstance().networkTransfer(
                        mBluetoothLeControl, DalreRenJni.MODE_READ, mFsuBasicInfo, transfer);
                if (ret == 1) {
                    mBleSimpleFsuSdkCallback.setNetworkTransfer(setResultBean(true, "", transfer));
                } else {
                    mBleSimpleFsuSdkCallback.setNetworkTransfer(setResultBean(false, String.valueOf(ret), null));
                }
            }
        });

    }

    /**
     * Any earlier poller is interrupted before a new one starts, so a second call replaces the
     * polling loop instead of adding one. The null check runs when the task starts, so if init has
     * not run, the task ends at once.
     */
    public void startRssiListener() {
        if (mExecutorRssi != null) mExecutorRssi.shutdownNow();
        mExecutorRssi = Executors.newSingleThreadExecutor();
        mExecutorRssi.execute(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothLeControl == null) return;
                // Polls RSSI once a second until interrupted by destroy(), disconnect() or a later
                // startRssiListener(). Readings arrive through onReadRssi.
                while (true) {
                    mBluetoothLeControl.readRssi();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
    }

    /**
     * The executor for a new command. The one it replaces is shut down, so its thread ends once its
     * task is done.
     */
    private static ExecutorService newExecutor() {
        if (mExecutorService != null) mExecutorService.shutdown();
        return Executors.newSingleThreadExecutor();
    }

    /**
     * Packs the flag, the message and the payload into a new ResultBean. The type parameter only
     * lets any object be passed as obj; failures pass null there.
     */
    private <T> ResultBean setResultBean(boolean isRet, String str, T object) {
        ResultBean resultBean = new ResultBean();
        resultBean.setRet(isRet);
        resultBean.setMsg(str);
        resultBean.setObj(object);
        return resultBean;
    }
}
