/*
 * Stores a LoRa module's 6-byte address and a port, and converts them to and from a 7-byte form
 * with the address first and the port in the last byte. Defaults are an all-zero address and port
 * 1; Parcelable carries the address array, then the port.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * lora 模块的 地址 需要像MAC地址一样，自己设置；
 */
public class FsuLoraInfo implements Parcelable {

    private byte[] mac;
    private int port;


    protected FsuLoraInfo(Parcel in) {
        mac = in.createByteArray();
        port = in.readInt();
    }

    public static final Creator<FsuLoraInfo> CREATOR = new Creator<FsuLoraInfo>() {
        @Override
        public FsuLoraInfo createFromParcel(Parcel in) {
            return new FsuLoraInfo(in);
        }

        @Override
        public FsuLoraInfo[] newArray(int size) {
            return new FsuLoraInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(mac);
        dest.writeInt(port);
    }

/****************************************************************************************************/

    public FsuLoraInfo() {
        mac = new byte[6];
        port = 1;
    }

    public byte[] getMac() {
        return mac;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * 从数据过来的 回读数组
     * @param data
     */
    public void fromBytes(byte[] data) {
        if(null!=data && 7==data.length){
            // Copies into the existing mac array, so that array must hold at least 6 bytes; data
            // of any length other than 7 is ignored.
            System.arraycopy(data,0,this.mac,0,6);
            this.port = data[6];
        }
    }

    @Override
    public String toString() {
        StringBuffer info = new StringBuffer(64);
        // %02X on a Byte prints its unsigned value, so 0xAB shows as AB.
        info.append(String.format("mac:%02X:%02X:%02X:%02X:%02X:%02X\n", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]));
        info.append(String.format("Port:%d", port));
        return info.toString();
    }

    /**
     * 6 字节 mac + 1 字节 port
     * @return
     */
    public byte[] toBytes() {
        byte[] data = new byte[7];
        System.arraycopy(mac,0,data,0,6);
        // Only the low 8 bits of port are kept, so port 300 is sent as 44.
        data[6] = (byte)port;
        return data;
    }
}
