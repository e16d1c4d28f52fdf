/*
 * Holds an FSU device's basic parameters: a system code, a 6-byte time, two 16-byte keys, a 4-byte
 * device id, and version, MAC and hardware strings. It parcels them in a fixed field order. A new
 * instance stamps fsuTime with the current date through TimeUtils.dateToBytesYMDHMS.
 * setVersionFromBytes parses a 16- or 20-byte block into MAC text and version strings.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalreren.sdk.utils.RandomUtil;
import com.dalreren.sdk.utils.TimeUtils;

import java.util.Date;

public class FsuBasicInfo implements Parcelable {
    /**
     * sysCode starts out as this very array, not a copy. Writing into the array returned by
     * getSysCode therefore changes the value seen by every instance that still holds the default.
     */
    public static final byte[] DEFINE_SYS_CODE = new byte[]{'6', '6', '6', '6'};

    private byte[] sysCode = DEFINE_SYS_CODE;//系统代码
    /**
     * The public constructor replaces this 6-byte array with the one built from the current date.
     */
    private byte[] fsuTime = new byte[6];    //fsu设备的时间
    private byte[] sysKey = new byte[16];   //设备信息密钥
    private byte[] trancKey = new byte[16]; //交互密钥
    private byte[] deviceId = new byte[4]; //设备id
    private String version;                 // FSU软件版本
    private String mac;                     // FSU无线Mac地址
    private String hardware;                // FSU硬件版本

    public byte[] getSysCode() {
        return sysCode;
    }

    public void setSysCode(byte[] sysCode) {
        this.sysCode = sysCode;
    }

    public byte[] getFsuTime() {
        return fsuTime;
    }

    public void setFsuTime(byte[] fsuTime) {
        this.fsuTime = fsuTime;
    }

    public byte[] getSysKey() {
        return sysKey;
    }

    public void setSysKey(byte[] sysKey) {
        this.sysKey = sysKey;
    }

    public byte[] getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(byte[] deviceId) {
        this.deviceId = deviceId;
    }

    public byte[] getTrancKey() {
        return trancKey;
    }

    public void setTrancKey(byte[] trancKey) {
        this.trancKey = trancKey;
    }

    /**
     * Calls RandomUtil.getRandomNumbersAndLetters(10) on every call and returns the string's bytes
     * in the platform default charset. Nothing is stored in the object.
     */
    public byte[] getRand() {
        return RandomUtil.getRandomNumbersAndLetters(10).getBytes();
    }

    public FsuBasicInfo() {
        this.fsuTime = TimeUtils.dateToBytesYMDHMS(new Date());
    }

    /**
     * Reads the five byte arrays and then version, mac and hardware, in exactly the order
     * writeToParcel writes them.
     */
    protected FsuBasicInfo(Parcel in) {
        sysCode = in.createByteArray();
        fsuTime = in.createByteArray();
        sysKey = in.createByteArray();
        trancKey = in.createByteArray();
        deviceId = in.createByteArray();
        version = in.readString();
        mac = in.readString();
        hardware = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(sysCode);
        dest.writeByteArray(fsuTime);
        dest.writeByteArray(sysKey);
        dest.writeByteArray(trancKey);
        dest.writeByteArray(deviceId);
        dest.writeString(version);
        dest.writeString(mac);
        dest.writeString(hardware);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FsuBasicInfo> CREATOR = new Parcelable.Creator<FsuBasicInfo>() {
        @Override
        public FsuBasicInfo createFromParcel(Parcel in) {
            return new FsuBasicInfo(in);
        }

        @Override
        public FsuBasicInfo[] newArray(int size) {
            return new FsuBasicInfo[size];
        }
    };

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    /**
     * Only a non-null block of exactly 16 or 20 bytes is parsed. Any other input leaves mac,
     * version and hardware unchanged.
     */
    private void setVersionFromBytes(byte[] versionBytes) {
        if (versionBytes != null && 16 == versionBytes.length) {
            //mac 地址
            byte[] mac_bytes = new byte[6];
            // In the 16-byte layout, bytes 0-5 are the MAC and bytes 6-15 are the version text.
            // Hardware is not set in this form.
            System.arraycopy(versionBytes, 0, mac_bytes, 0, 6);
            //主版本信息
            byte[] main_v = new byte[10];
            System.arraycopy(versionBytes, 6, main_v, 0, 10);

            // No masking is needed: Formatter prints a negative Byte as its unsigned 8-bit value,
            // so (byte) 0xA1 becomes A1.
            mac = String.format("%02X:%02X:%02X:%02X:%02X:%02X", mac_bytes[0], mac_bytes[1], mac_bytes[2],
                    mac_bytes[3], mac_bytes[4], mac_bytes[5]);

            // trim removes trailing 0x00 padding as well as spaces. For example, the bytes of
            // "V1.0" followed by six zero bytes give "V1.0".
            version = new String(main_v).trim();

        } else if (versionBytes != null && 20 == versionBytes.length) {
            //mac 地址
            byte[] mac_bytes = new byte[6];
            // In the 20-byte layout, bytes 0-5 are the MAC, 6-13 the main version, 14-15 the minor
            // version and 16-19 the hardware text.
            System.arraycopy(versionBytes, 0, mac_bytes, 0, 6);
            //主版本信息
            byte[] main_v = new byte[8];
            System.arraycopy(versionBytes, 6, main_v, 0, 8);
            //次版本信息
            byte[] next_v = new byte[2];
            System.arraycopy(versionBytes, 14, next_v, 0, 2);
            //硬件信息
            byte[] hw_v = new byte[4];
            System.arraycopy(versionBytes, 16, hw_v, 0, 4);

            mac = String.format("%02X:%02X:%02X:%02X:%02X:%02X", mac_bytes[0], mac_bytes[1], mac_bytes[2],
                    mac_bytes[3], mac_bytes[4], mac_bytes[5]);

            // The two parts are joined with no separator, so a main version of "V1.2" and a minor
            // of "03" give "V1.203". Hardware is the main version followed by the hardware text.
            version = new String(main_v).trim() + new String(next_v).trim();
            hardware = new String(main_v).trim() + new String(hw_v).trim();
        }
    }
}
