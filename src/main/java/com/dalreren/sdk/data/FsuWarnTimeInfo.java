/*
 * Holds seven time settings, one per alarm, as ints: 2880 for battery, 240 for temperature and
 * closeTimeout, and 120 for the rest. They move through Android Parcels in field order starting
 * with battery. They also move through a private 28-byte block of seven four-byte values, which
 * starts with temperature instead. Each writer and reader pair must keep its own order, since the
 * two orders differ.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalreren.sdk.utils.DataFormatUtils;

public class FsuWarnTimeInfo implements Parcelable {


    /**
     * 2880 is 48 * 60, on the same scale as the 4 * 60 and 2 * 60 defaults below.
     */
    private int battery = 2880;
    private int temperature = 4 * 60;
    private int gradienter = 2 * 60;
    private int waterLogger = 2 * 60;
    private int shake = 2 * 60;
    private int openLid = 2 * 60;
    private int closeTimeout = 4 * 60;

    public FsuWarnTimeInfo() {
    }

    /**
     * Reads in the order writeToParcel writes, battery first, which is not the order of the byte
     * block.
     */
    protected FsuWarnTimeInfo(Parcel in) {
        battery = in.readInt();
        temperature = in.readInt();
        gradienter = in.readInt();
        waterLogger = in.readInt();
        shake = in.readInt();
        openLid = in.readInt();
        closeTimeout = in.readInt();
    }

    public static final Creator<FsuWarnTimeInfo> CREATOR = new Creator<FsuWarnTimeInfo>() {
        @Override
        public FsuWarnTimeInfo createFromParcel(Parcel in) {
            return new FsuWarnTimeInfo(in);
        }

        @Override
        public FsuWarnTimeInfo[] newArray(int size) {
            return new FsuWarnTimeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(battery);
        dest.writeInt(temperature);
        dest.writeInt(gradienter);
        dest.writeInt(waterLogger);
        dest.writeInt(shake);
        dest.writeInt(openLid);
        dest.writeInt(closeTimeout);
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getGradienter() {
        return gradienter;
    }

    public void setGradienter(int gradienter) {
        this.gradienter = gradienter;
    }

    public int getWaterLogger() {
        return waterLogger;
    }

    public void setWaterLogger(int waterLogger) {
        this.waterLogger = waterLogger;
    }

    public int getShake() {
        return shake;
    }

    public void setShake(int shake) {
        this.shake = shake;
    }

    public int getOpenLid() {
        return openLid;
    }

    public void setOpenLid(int openLid) {
        this.openLid = openLid;
    }

    public int getCloseTimeout() {
        return closeTimeout;
    }

    public void setCloseTimeout(int closeTimeout) {
        this.closeTimeout = closeTimeout;
    }


    /**
     * Places each value as four bytes from DataFormatUtils.intToByteArray at offsets 0, 4 and so
     * on up to 24, in this order: temperature, battery, gradienter, waterLogger, shake, openLid,
     * closeTimeout.
     */
    private byte[] getWarnTimeBytes() {
        byte[] data = new byte[28];
        System.arraycopy(DataFormatUtils.intToByteArray(temperature, 4), 0, data, 0, 4);
        System.arraycopy(DataFormatUtils.intToByteArray(battery, 4), 0, data, 4, 4);
        System.arraycopy(DataFormatUtils.intToByteArray(gradienter, 4), 0, data, 8, 4);
        System.arraycopy(DataFormatUtils.intToByteArray(waterLogger, 4), 0, data, 12, 4);
        System.arraycopy(DataFormatUtils.intToByteArray(shake, 4), 0, data, 16, 4);
        System.arraycopy(DataFormatUtils.intToByteArray(openLid, 4), 0, data, 20, 4);
        System.arraycopy(DataFormatUtils.intToByteArray(closeTimeout, 4), 0, data, 24, 4);
        return data;
    }

    /**
     * Reads the same seven offsets back with byte2Int. Only a block of exactly 28 bytes is used;
     * null or any other length keeps the current values. The offsets must stay in step with
     * getWarnTimeBytes.
     */
    private void setWarnTimeFormBytes(byte[] data) {
        if (data != null && data.length == 28) {
            this.setTemperature(DataFormatUtils.byte2Int(data, 0, 4));
            this.setBattery(DataFormatUtils.byte2Int(data, 4, 4));
            this.setGradienter(DataFormatUtils.byte2Int(data, 8, 4));
            this.setWaterLogger(DataFormatUtils.byte2Int(data, 12, 4));
            this.setShake(DataFormatUtils.byte2Int(data, 16, 4));
            this.setOpenLid(DataFormatUtils.byte2Int(data, 20, 4));
            this.setCloseTimeout(DataFormatUtils.byte2Int(data, 24, 4));
        }
    }
}
