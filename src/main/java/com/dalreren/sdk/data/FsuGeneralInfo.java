/*
 * Holds a device's id, name, three version strings and clock time. They are filled field by field
 * through setters, or from a 44-byte block by setFsuGeneralInfo. Parcelable support writes and
 * reads the six fields in the same order, the time as a serialized Date. The default constructor
 * starts with empty strings and the current time, so getters return non-null values before any
 * setter runs.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalreren.sdk.utils.DataFormatUtils;
import com.dalreren.sdk.utils.HexUtil;

import java.util.Date;

/**
 * 一般信息
 */
public class FsuGeneralInfo implements Parcelable {
    private String deviceId;//ID
    private String deviceName;//device name  32 bytes
    private String kernelVersion;
    private String coderVersion;
    private String harderVersion;//hard version
    private Date fsuTime;
    /**
     * Reads in the exact order writeToParcel writes: the five strings, then the Date.
     */
    protected FsuGeneralInfo(Parcel in) {
        deviceId = in.readString();
        deviceName = in.readString();
        kernelVersion = in.readString();
        coderVersion = in.readString();
        harderVersion = in.readString();
        fsuTime = (Date) in.readSerializable();
    }
    public FsuGeneralInfo(){
        deviceId = "";
        deviceName = "";
        kernelVersion = "";
        coderVersion = "";
        harderVersion = "";
        fsuTime = new Date();
    }
    public static final Creator<FsuGeneralInfo> CREATOR = new Creator<FsuGeneralInfo>() {
        @Override
        public FsuGeneralInfo createFromParcel(Parcel in) {
            return new FsuGeneralInfo(in);
        }
        @Override
        public FsuGeneralInfo[] newArray(int size) {
            return new FsuGeneralInfo[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(kernelVersion);
        dest.writeString(coderVersion);
        dest.writeString(harderVersion);
        dest.writeSerializable(fsuTime);
    }
/**************************************************************************************************/
    /**
     * 从字节数组中设置通用信息
     */
    private void setFsuGeneralInfo(byte[] data) {
        // Layout of the 44 bytes: name at 0..31; kernel, coder and hardware versions as
        // major.minor byte pairs at 32..37; time in seconds at 38..41. Any other length leaves
        // every field unchanged.
        if (44 == data.length) {
            byte[] nameBytes = new byte[32];
            System.arraycopy(data, 0, nameBytes, 0, 32);
            String value = new String(nameBytes);
            // trim drops the zero bytes and spaces that pad a name shorter than 32 bytes.
            deviceName = value.trim();
            // Bytes 3 and 1 at offsets 32 and 33 give "3.1".
            kernelVersion = String.format("%d.%d", data[0 + 32], data[1 + 32]);
            coderVersion = String.format("%d.%d", data[2 + 32], data[3 + 32]);
            harderVersion = String.format("%d.%d", data[4 + 32], data[5 + 32]);
            // The 4-byte second count read at offset 38 is scaled to milliseconds for Date.
            fsuTime = new Date(Long.valueOf(DataFormatUtils.byte2IntOver(data,38,4))*1000);
        }
    }
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * generate device id from data
     *
     * @param data
     */
    public void setDeviceId(byte[] data) {
        this.deviceId = HexUtil.encodeHexStr(data);
    }
    public String getDeviceName() {
        return deviceName;
    }
    public byte[] getDeviceNameBytes() {
        return deviceName.getBytes();
    }
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
    public String getKernelVersion() {
        return kernelVersion;
    }
    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }
    public String getCoderVersion() {
        return coderVersion;
    }
    public void setCoderVersion(String coderVersion) {
        this.coderVersion = coderVersion;
    }
    public String getHarderVersion() {
        return harderVersion;
    }
    public void setHarderVersion(String harderVersion) {
        this.harderVersion = harderVersion;
    }
    public Date getFsuTime() {
        return fsuTime;
    }
    public void setFsuTime(Date fsuTime) {
        this.fsuTime = fsuTime;
    }
    private void setFsuTime(int time) {
        this.fsuTime = new Date(((long) time)*1000);
    }
    private byte[] getFsuTimeBytes(){
        // Converts milliseconds back to whole seconds; the String round trip into Integer.valueOf
        // throws NumberFormatException once the second count exceeds Integer.MAX_VALUE.
        return DataFormatUtils.intToByteArrayOver(Integer.valueOf(String.valueOf(fsuTime.getTime()/1000)),4);
    }
}
