/*
 * Decodes fixed-length status report frames from a device into typed fields, and carries the
 * result across Android Parcels. addReport takes a 13-byte frame; getReport takes a 14-byte frame,
 * which adds an arm status, or a 16-byte frame, which adds two more fields. Both methods overwrite
 * the fields of this same instance, and on any other length they leave it unchanged. One status
 * byte is split into per-bit values, and these feed the shared fields and two LockStatus entries
 * that replace the list contents on every decoded frame.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalreren.sdk.utils.DataFormatUtils;
import com.dalreren.sdk.utils.HexUtil;
import com.dalreren.sdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FsuReportInfo implements Parcelable {
    private Date time;
    private String temperature;
    private int battery;
    private int shake;
    private int waterlogging;
    private int gradienter;
    private int eventCount;
    private int di3;
    private int di6;
    private int armStatus;
    private int enable;
    private int nbStatus;

    private List<LockStatus> lockStatus;

    public FsuReportInfo() {
        time = new Date();
        temperature = "0";
        battery = 0;
        lockStatus = new ArrayList<>();
        shake = 0;
        waterlogging = 0;
        gradienter = 0;
        eventCount = 0;
        di3 = 0;
        di6 = 0;
        armStatus = 0;
        // enable and nbStatus start at -1, and of the two decode methods only a 16-byte frame
        // passed to getReport changes them, so -1 shows that no such frame has been decoded.
        enable = -1;
        nbStatus = -1;
    }


    /**
     * Reads in writeToParcel order.
     */
    protected FsuReportInfo(Parcel in) {
        time = (Date) in.readSerializable();
        temperature = in.readString();
        battery = in.readInt();
        shake = in.readInt();
        waterlogging = in.readInt();
        gradienter = in.readInt();
        eventCount = in.readInt();
        // The class loader lets the Parcel rebuild the LockStatus items written by writeList; the
        // returned list is unchecked and is used as a List<LockStatus>.
        lockStatus = in.readArrayList(getClass().getClassLoader());
        di3 = in.readInt();
        di6 = in.readInt();
        armStatus = in.readInt();
        enable = in.readInt();
        nbStatus = in.readInt();
    }
    /**
     * Decodes a 13-byte frame: bytes 0 to 4 hold the time, 5 and 6 the temperature, 7 the battery,
     * 8 the bit-packed status, 9 and 10 the tilt sign and size, and 11 and 12 the event count.
     * Null input or any other length is ignored without error, and armStatus, enable and nbStatus
     * are never touched.
     */
    public void addReport(byte[] data) {
        if (data != null && data.length == 13) {
            byte[] bytes = new byte[6];
            // Only five time bytes are copied into a six-byte buffer, so the last byte of the
            // buffer stays zero before it is hex-encoded and passed to TimeUtils.
            System.arraycopy(data, 0, bytes,0,5);
            time = TimeUtils.dateFromNotYMDHMS(HexUtil.encodeHexStr(bytes));
            // The temperature string joins two signed bytes as whole part and fraction: 25 and 5
            // give "25.5", 25 and 12 give "25.12", and -3 and 5 give "-3.5".
            temperature = String.format("%d.%d", data[5], data[6]);
            // The battery byte is signed, so a raw value above 127 is stored as a negative number.
            battery = data[7];
            // Indexes 0 to 7 of the split status byte are all used below; which bit maps to which
            // index depends on DataFormatUtils.getBooleanArray.
            byte[] statusByte = DataFormatUtils.getBooleanArray(data[8]);
            LockStatus lockStatus1 = new LockStatus();
            lockStatus1.setMagnetometer(statusByte[0]);
            lockStatus1.setLock(statusByte[1]);
            di3 = statusByte[2];
            lockStatus1.setNumber(1);
            // The frame's two LockStatus items replace those of an earlier frame.
            lockStatus.clear();
            lockStatus.add(lockStatus1);
            LockStatus lockStatus2 = new LockStatus();
            lockStatus2.setMagnetometer(statusByte[3]);
            lockStatus2.setLock(statusByte[4]);
            di6 = statusByte[5];
            lockStatus2.setNumber(2);
            lockStatus.add(lockStatus2);
            shake = statusByte[6];
            waterlogging = statusByte[7];
            // A zero sign byte keeps byte 10 as it is, and any other sign byte negates it; for
            // example 0x01 and 0x05 give -5.
            gradienter = (data[9] == 0x00) ? data[10]: -data[10];
            // The event count is built from the two bytes at offsets 11 and 12, with the byte
            // order decided by DataFormatUtils.byte2Int.
            eventCount = DataFormatUtils.byte2Int(data, 11, 2);

        }
    }

    /**
     * Returns nothing: it decodes into this object the same way addReport does, but only for 14-
     * or 16-byte frames; a 13-byte frame is ignored here. The 14-byte form adds armStatus at byte
     * 13.
     */
    public void getReport(byte[] data) {
        if (data != null && data.length == 14) {
            byte[] bytes = new byte[6];
            System.arraycopy(data, 0, bytes,0,5);
            time = TimeUtils.dateFromNotYMDHMS(HexUtil.encodeHexStr(bytes));
            temperature = String.format("%d.%d", data[5], data[6]);
            battery = data[7];
            byte[] statusByte = DataFormatUtils.getBooleanArray(data[8]);
            LockStatus lockStatus1 = new LockStatus();
            lockStatus1.setMagnetometer(statusByte[0]);
            lockStatus1.setLock(statusByte[1]);
            di3 = statusByte[2];
            lockStatus1.setNumber(1);
            // As in addReport, the frame's two LockStatus entries replace the earlier ones.
            lockStatus.clear();
            lockStatus.add(lockStatus1);
            LockStatus lockStatus2 = new LockStatus();
            lockStatus2.setMagnetometer(statusByte[3]);
            lockStatus2.setLock(statusByte[4]);
            di6 = statusByte[5];
            lockStatus2.setNumber(2);
            lockStatus.add(lockStatus2);
            shake = statusByte[6];
            waterlogging = statusByte[7];
            gradienter = (data[9] == 0x00) ? data[10]: -data[10];
            eventCount = DataFormatUtils.byte2Int(data, 11, 2);
            armStatus = data[13];

        } else if (data != null && data.length == 16) {
            byte[] bytes = new byte[6];
            System.arraycopy(data, 0, bytes,0,5);
            time = TimeUtils.dateFromNotYMDHMS(HexUtil.encodeHexStr(bytes));
            temperature = String.format("%d.%d", data[5], data[6]);
            battery = data[7];
            byte[] statusByte = DataFormatUtils.getBooleanArray(data[8]);
            LockStatus lockStatus1 = new LockStatus();
            lockStatus1.setMagnetometer(statusByte[0]);
            lockStatus1.setLock(statusByte[1]);
            di3 = statusByte[2];
            lockStatus1.setNumber(1);
            lockStatus.clear();
            lockStatus.add(lockStatus1);
            LockStatus lockStatus2 = new LockStatus();
            lockStatus2.setMagnetometer(statusByte[3]);
            lockStatus2.setLock(statusByte[4]);
            di6 = statusByte[5];
            lockStatus2.setNumber(2);
            lockStatus.add(lockStatus2);
            shake = statusByte[6];
            waterlogging = statusByte[7];
            gradienter = (data[9] == 0x00) ? data[10]: -data[10];
            eventCount = DataFormatUtils.byte2Int(data, 11, 2);
            armStatus = data[13];
            enable = data[14];
            nbStatus = data[15];
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in the order the Parcel constructor reads them; a field added to
        // one method must be added at the same position in the other.
        dest.writeSerializable(time);
        dest.writeString(temperature);
        dest.writeInt(battery);
        dest.writeInt(shake);
        dest.writeInt(waterlogging);
        dest.writeInt(gradienter);
        dest.writeInt(eventCount);
        // writeList records each LockStatus through its Parcelable form, which the constructor
        // reads back with readArrayList.
        dest.writeList(lockStatus);
        dest.writeInt(di3);
        dest.writeInt(di6);
        dest.writeInt(armStatus);
        dest.writeInt(enable);
        dest.writeInt(nbStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FsuReportInfo> CREATOR = new Creator<FsuReportInfo>() {
        @Override
        public FsuReportInfo createFromParcel(Parcel in) {
            return new FsuReportInfo(in);
        }

        @Override
        public FsuReportInfo[] newArray(int size) {
            return new FsuReportInfo[size];
        }
    };

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public List<LockStatus> getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(List<LockStatus> lockStatus) {
        this.lockStatus = lockStatus;
    }

    public int getShake() {
        return shake;
    }

    public void setShake(int shake) {
        this.shake = shake;
    }

    public int getWaterlogging() {
        return waterlogging;
    }

    public void setWaterlogging(int waterlogging) {
        this.waterlogging = waterlogging;
    }

    public int getDi3() {
        return di3;
    }

    public void setDi3(int di3) {
        this.di3 = di3;
    }

    public int getDi6() {
        return di6;
    }

    public void setDi6(int di6) {
        this.di6 = di6;
    }

    public int getGradienter() {
        return gradienter;
    }

    public void setGradienter(int gradienter) {
        this.gradienter = gradienter;
    }

    public int getEventCount() {
        return eventCount;
    }

    public void setEventCount(int eventCount) {
        this.eventCount = eventCount;
    }

    public int getArmStatus() {
        return armStatus;
    }

    public void setArmStatus(int armStatus) {
        this.armStatus = armStatus;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getNbStatus() {
        return nbStatus;
    }

    public void setNbStatus(int nbStatus) {
        this.nbStatus = nbStatus;
    }

    /**
     * A single lock's state taken from the report status byte. The decode methods set number to 1
     * for status indexes 0 and 1, and to 2 for indexes 3 and 4.
     */
    public static class LockStatus implements Parcelable {
        private int number;
        private int magnetometer;
        private int lock;

        public LockStatus() {
            number = 0;
            magnetometer = 0;
            lock = 0;
        }

        /**
         * Reads the three ints in the same order writeToParcel writes them.
         */
        protected LockStatus(Parcel in) {
            number = in.readInt();
            magnetometer = in.readInt();
            lock = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(number);
            dest.writeInt(magnetometer);
            dest.writeInt(lock);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<LockStatus> CREATOR = new Creator<LockStatus>() {
            @Override
            public LockStatus createFromParcel(Parcel in) {
                return new LockStatus(in);
            }

            @Override
            public LockStatus[] newArray(int size) {
                return new LockStatus[size];
            }
        };

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getMagnetometer() {
            return magnetometer;
        }

        public void setMagnetometer(int magnetometer) {
            this.magnetometer = magnetometer;
        }

        public int getLock() {
            return lock;
        }

        public void setLock(int lock) {
            this.lock = lock;
        }
    }
}
