/*
 * Loads the dalreRen native library and exposes its device operations as native methods on a
 * shared, lazily created instance. The library is loaded in a static initializer, so it is in
 * place before getmInstance or any native method can run. Apart from version, each native method
 * takes a BluetoothLeControl first, then an FsuBasicInfo either second or right after an int mode,
 * and returns an int. Eleven methods take that mode with one data object; the rest split reading
 * and writing into separate get and set methods or take fixed arguments.
 */
package com.dalreren.sdk.jni;

import com.dalreren.sdk.ble.BluetoothLeControl;
import com.dalreren.sdk.data.FsuBasicInfo;
import com.dalreren.sdk.data.FsuDoInfo;
import com.dalreren.sdk.data.FsuEthernetInfo;
import com.dalreren.sdk.data.FsuEventInfo;
import com.dalreren.sdk.data.FsuGeneralInfo;
import com.dalreren.sdk.data.FsuGeneralPlusInfo;
import com.dalreren.sdk.data.FsuGeneralStatus;
import com.dalreren.sdk.data.FsuGeneralUpgradeInfo;
import com.dalreren.sdk.data.FsuLoraInfo;
import com.dalreren.sdk.data.FsuMotorInfo;
import com.dalreren.sdk.data.FsuNbiotInfo;
import com.dalreren.sdk.data.FsuNetworkTransfer;
import com.dalreren.sdk.data.FsuParameterInfo;
import com.dalreren.sdk.data.FsuPppInfo;
import com.dalreren.sdk.data.FsuReportInfo;
import com.dalreren.sdk.data.FsuRtmpInfo;
import com.dalreren.sdk.data.FsuServerInfo;
import com.dalreren.sdk.data.FsuSimInfo;
import com.dalreren.sdk.data.FsuSystemCodeInfo;
import com.dalreren.sdk.data.FsuThresholdInfo;
import com.dalreren.sdk.data.FsuUserInfo;
import com.dalreren.sdk.data.FsuWarnTimeInfo;
import com.dalreren.sdk.data.FsuWirelessInfo;
import com.dalreren.sdk.data.OnlineOpenInfo;

/**
 * Java side of the dalreRen native library. Each native method binds by this class's package, class
 * name, method name and parameter list. Changing any of these without a matching change in the
 * library makes the call fail with UnsatisfiedLinkError.
 */
public class DalreRenJni {
  private final String TAG = this.getClass().getSimpleName();
  /**
   * volatile makes the fully constructed instance visible to other threads once it is assigned,
   * which the double-checked locking in getmInstance relies on.
   */
  private volatile static DalreRenJni mInstance;
  static {
    // Runs once at class initialization. If loading fails, the UnsatisfiedLinkError propagates
    // there, and later uses of the class then throw NoClassDefFoundError.
    System.loadLibrary("dalreRen");
  }

  /**
   * Creates the shared instance on the first call and returns that same object on every later
   * call.
   */
  public static DalreRenJni getmInstance() {
    // The unlocked check skips synchronization once the instance exists.
    if (mInstance == null) {
      synchronized (DalreRenJni.class) {
        // Checked again under the lock because another thread may have created the instance
        // between the first check and taking the lock; without it two instances could be built.
        if (mInstance == null) {
          mInstance = new DalreRenJni();
        }
      }
    }
    return mInstance;
  }

  //操作模式
  public static final int MODE_READ = 0x00;
  /**
   * The MODE_ values run from 0 to 5 and name the int mode argument of the methods below that take
   * one.
   */
  public static final int MODE_WRITE = 0x01;
  public static final int MODE_DELETE = 0x02;
  public static final int MODE_DELETE_ALL = 0x03;
  public static final int MODE_FIND = 0x04;
  public static final int MODE_ACTION = 0x05;

  /**
   * The only native method with no arguments, and the only one returning a String rather than an
   * int.
   */
  public native String version();

  public native int reset(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, int device);

  public native int restart(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, int device, int restartTime);

  /**
   * One FsuParameterInfo object is passed whatever the mode. JNI hands the library the caller's
   * own instance, not a copy.
   */
  public native int parameterInfo(BluetoothLeControl bluetoothLeControl, int mode, FsuBasicInfo fsuBasicInfo, FsuParameterInfo fsuParameterInfo);

  /**
   * len is a separate argument, and nothing here checks it against type.length, so the caller
   * keeps the two in agreement.
   */
  public native int fsuReport(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, byte[] type, int len, FsuReportInfo fsuReportInfo);

  public native int wirelessInfo(BluetoothLeControl bluetoothLeControl, int mode, FsuBasicInfo fsuBasicInfo, FsuWirelessInfo fsuWirelessInfo);

  public native int serverInfo(BluetoothLeControl bluetoothLeControl, int mode, FsuBasicInfo fsuBasicInfo, FsuServerInfo fsuServerInfo);

  public native int ethernetInfo(BluetoothLeControl bluetoothLeControl, int mode, FsuBasicInfo fsuBasicInfo, FsuEthernetInfo fsuEthernetInfo);

  public native int pppInfo(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuPppInfo fsuPppInfo);

  public native int cardUser(BluetoothLeControl bluetoothLeControl, int mode, FsuBasicInfo fsuBasicInfo, FsuUserInfo fsuUserInfo);

  /**
   * FsuGeneralInfo is also the data type of connectGeneralFsu, getGeneralDeviceInfo and
   * setGeneralDeviceName.
   */
  public native int timeInfo(BluetoothLeControl bluetoothLeControl, int mode, FsuBasicInfo fsuBasicInfo, FsuGeneralInfo fsuGeneralInfo);

  public native int thresholdInfo(BluetoothLeControl bluetoothLeControl, int mode, FsuBasicInfo fsuBasicInfo, FsuThresholdInfo fsuThresholdInfo);

  public native int networkTransfer(BluetoothLeControl bluetoothLeControl, int mode, FsuBasicInfo fsuBasicInfo, FsuNetworkTransfer fsuNetworkTransfer);

  /**
   * Takes the same FsuNetworkTransfer type as networkTransfer, but with no mode argument.
   */
  public native int generaFsuTransfer(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuNetworkTransfer fsuNetworkTransfer);

  public native int getFsuStatus(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuReportInfo fsuReportInfo);

  public native int setDeviceId(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo);

  public native int setSystemCode(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuSystemCodeInfo systemCodeInfo);

  public native int setUpgrade(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuGeneralUpgradeInfo generalUpgradeInfo);

  /**
   * byteLength travels separately from bytes, and nothing on this side ties it to bytes.length.
   */
  public native int setBleName(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, byte[] bytes, int byteLength);

  //通用设备SDK
  public native int connect(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo);

  public native int connectPlus(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo);

  /**
   * Takes the same OnlineOpenInfo type as askRemoteOpen. Its two time arrays reach the library as
   * the very arrays the object holds.
   */
  public native int onlineOpen(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, OnlineOpenInfo onlineOpenInfo);

  public native int askRemoteOpen(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, OnlineOpenInfo onlineOpenInfo);

  //通用FSU接口
  public native int connectGeneralFsu(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuGeneralInfo fsuGeneralInfo);

  public native int getRtmpInfo(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuRtmpInfo fsuRtmpInfo);

  public native int setRtmpInfo(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuRtmpInfo fsuRtmpInfo);

  public native int setNBIoTModuleEC(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuSimInfo fsuSimInfo);

  public native int getSimInfo(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuSimInfo fsuSimInfo);

  public native int getGeneralStatus(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuGeneralStatus fsuGeneralDeviceInfo);

  public native int getGeneralDeviceInfo(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuGeneralInfo fsuGeneralInfo);

  public native int setGeneralDeviceName(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuGeneralInfo fsuGeneralInfo);

  public native int readFsuEvents(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuEventInfo fsuEventInfo);

  public native int getLoraInfo(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuLoraInfo fsuLoraInfo);

  public native int getPlusInfo(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuGeneralPlusInfo fsuPlusInfo);

  public native int setLoraInfo(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuLoraInfo fsuLoraInfo);

  public native int setPlusInfo(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuGeneralPlusInfo fsuPlusInfo);

  public native int doInfo(BluetoothLeControl bluetoothLeControl, int mode, FsuBasicInfo fsuBasicInfo, FsuDoInfo fsuDoInfo);

  public native int motorInfo(BluetoothLeControl bluetoothLeControl, int mode, FsuBasicInfo fsuBasicInfo, FsuMotorInfo fsuMotorInfo);

  /**
   * Shares the FsuWarnTimeInfo type with setWarnTimeInfo, so one object type serves both
   * directions.
   */
  public native int getWarnTimeInfo(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuWarnTimeInfo fsuWarnTimeInfo);

  public native int setWarnTimeInfo(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, FsuWarnTimeInfo fsuWarnTimeInfo);

  /**
   * enable is a plain int, and this class defines no constants for its values.
   */
  public native int enableWarn(BluetoothLeControl bluetoothLeControl, FsuBasicInfo fsuBasicInfo, int enable);

  /**
   * Like the other ten mode-taking methods, this puts mode before FsuBasicInfo, whereas the other
   * thirty methods that take a BluetoothLeControl put FsuBasicInfo second.
   */
  public native int nbiotNetworkMode(BluetoothLeControl bluetoothLeControl, int mode, FsuBasicInfo fsuBasicInfo, FsuNbiotInfo fsuNbiotInfo);

}
