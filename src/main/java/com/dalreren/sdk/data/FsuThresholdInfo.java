/*
 * Holds alarm thresholds and on/off switches for a device, with defaults such as a battery minimum
 * of 50 and a temperature range of -10 to 40, plus four lock flags. Values travel two ways:
 * through Android Parcels, and through private packers that write a 14-byte block and read back an
 * 11 or 15-byte block. The Parcel constructor and writeToParcel must keep one field order, with
 * the lock flags between round and isEnable.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FsuThresholdInfo implements Parcelable {

    private int minBattery = 50;
    private int minTemperature = -10;
    private int maxTemperature = 40;
    private int gradienter = 1;
    private int waterLogger = 1;
    private int shake = 1;
    private int camera = 1;
    private int openLid = 1;
    private int closeTimeout = 1;
    private int round = 24;
    private int isEnable = 1;
    /**
     * Four flags, one per lock; the byte packers index them by position 0 to 3.
     */
    private boolean[] lockEnable = new boolean[4];

    public FsuThresholdInfo() {

    }


    protected FsuThresholdInfo(Parcel in) {
        minBattery = in.readInt();
        minTemperature = in.readInt();
        maxTemperature = in.readInt();
        gradienter = in.readInt();
        waterLogger = in.readInt();
        shake = in.readInt();
        camera = in.readInt();
        openLid = in.readInt();
        closeTimeout = in.readInt();
        round = in.readInt();
        // The flag array is read at this point because writeToParcel writes it after round and
        // before isEnable.
        lockEnable = in.createBooleanArray();
        isEnable = in.readInt();
    }

    public static final Creator<FsuThresholdInfo> CREATOR = new Creator<FsuThresholdInfo>() {
        @Override
        public FsuThresholdInfo createFromParcel(Parcel in) {
            return new FsuThresholdInfo(in);
        }

        @Override
        public FsuThresholdInfo[] newArray(int size) {
            return new FsuThresholdInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minBattery);
        dest.writeInt(minTemperature);
        dest.writeInt(maxTemperature);
        dest.writeInt(gradienter);
        dest.writeInt(waterLogger);
        dest.writeInt(shake);
        dest.writeInt(camera);
        dest.writeInt(openLid);
        dest.writeInt(closeTimeout);
        dest.writeInt(round);
        dest.writeBooleanArray(lockEnable);
        dest.writeInt(isEnable);
    }

    public int getMinBattery() {
        return minBattery;
    }

    public void setMinBattery(int minBattery) {
        this.minBattery = minBattery;
    }

    public int getMinTemperature() {
        return minTemperature;
    }

    public void setMinTemperature(int minTemperature) {
        this.minTemperature = minTemperature;
    }

    public int getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(int maxTemperature) {
        this.maxTemperature = maxTemperature;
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

    public int getCamera() {
        return camera;
    }

    public void setCamera(int camera) {
        this.camera = camera;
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

    public int getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public boolean[] getLockEnable() {
        return lockEnable;
    }

    public void setLockEnable(boolean[] lockEnable) {
        this.lockEnable = lockEnable;
    }

    /**
     * Packs one byte per setting: temperatures at 0 and 1, battery at 2, gradienter through
     * closeTimeout at 3 to 8, round at 9, and lock flags as 1 or 0 from 10 on. The cast keeps only
     * the low eight bits, so -10 becomes 0xF6 and 300 becomes 44. isEnable has no slot in this
     * block.
     */
    private byte[] getThresholdBytes() {
        byte[] data = new byte[14];
        data[0] = (byte) minTemperature;
        data[1] = (byte) maxTemperature;
        data[2] = (byte) minBattery;
        data[3] = (byte) gradienter;
        data[4] = (byte) waterLogger;
        data[5] = (byte) shake;
        data[6] = (byte) camera;
        data[7] = (byte) openLid;
        data[8] = (byte) closeTimeout;
        data[9] = (byte) round;
        // With the default four flags, this fills bytes 10 to 13.
        for (int i = 0; i < lockEnable.length; i++) {
            data[i + 10] = (byte) (lockEnable[i] ? 1 : 0);
            if (i > 3) break;
        }
        return data;
    }

    /**
     * Accepts an 11-byte block, or a 15-byte block that adds four lock flags at 11 to 14; null or
     * any other length changes nothing. Bytes 0 to 7 and byte 10 are sign-extended, so 0xF6 reads
     * back as -10. closeTimeout and round are masked as unsigned, so 0xF0 gives 240.
     */
    private void setThresholdFormBytes(byte[] data) {
        if (data != null && data.length == 11) {
            this.setMinTemperature(data[0]);
            this.setMaxTemperature(data[1]);
            this.setMinBattery(data[2]);
            this.setGradienter(data[3]);
            this.setWaterLogger(data[4]);
            this.setShake(data[5]);
            this.setCamera(data[6]);
            this.setOpenLid(data[7]);
            this.setCloseTimeout((data[8] & 0xff));
            this.setRound((data[9] & 0xff));
            this.setIsEnable(data[10]);
        } else if (data != null && data.length == 15) {
            this.setMinTemperature(data[0]);
            this.setMaxTemperature(data[1]);
            this.setMinBattery(data[2]);
            this.setGradienter(data[3]);
            this.setWaterLogger(data[4]);
            this.setShake(data[5]);
            this.setCamera(data[6]);
            this.setOpenLid(data[7]);
            this.setCloseTimeout((data[8] & 0xff));
            this.setRound((data[9] & 0xff));
            this.setIsEnable(data[10]);
            // Only a byte equal to 1 sets a flag, so 2 reads as false. The loop writes into the
            // existing array and needs it to hold at least four elements.
            for (int i = 0; i < 4; i++) {
                lockEnable[i] = data[i + 11] == 1;
            }
        }
    }

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }
}
