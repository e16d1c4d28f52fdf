/*
 * Describes up to eight motors, each as a MotorInfo that converts to and from an 8-byte record:
 * motor number, an action/write flag byte and three 16-bit high-byte-first times. getMotorInfo
 * packs the list into a 64-byte block with unused slots filled with 0xff. setMotorInfo splits a
 * block back into records and appends them to the list. Parcelable support writes the list as
 * typed MotorInfo entries.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 电机信息
 */
public class FsuMotorInfo implements Parcelable {


    private List<MotorInfo> mMotorInfos;

    public FsuMotorInfo() {
        mMotorInfos = new ArrayList<>();
    }

    /**
     * send to
     * @return
     */
    private byte[] getMotorInfo() {
        // Filling with 0xff first makes slots without a motor match EMPTY_MOTOR when read back.
        byte[] motorsBytes = new byte[64];  //8个电机
        Arrays.fill(motorsBytes, (byte) 0xff);
        // Motors beyond the eighth are not sent; with 3 motors, bytes 24..63 stay 0xff.
        for (int i = 0; i < mMotorInfos.size() && i <= 7; i++) {
            System.arraycopy(mMotorInfos.get(i).toBytes(), 0, motorsBytes, i * 8, 8);
        }
        return motorsBytes;
    }

    /**
     * 解析回读的电机信息，每个电机 8 字节
     * @param data
     */
    private void setMotorInfo(byte[] data) {
        // Each 8-byte chunk becomes one entry, and all-0xff chunks become default MotorInfo
        // objects. A length that is not a multiple of 8 makes the last arraycopy throw.
        for (int i = 0; i < data.length; i += 8) {
            byte[] datas = new byte[8];
            System.arraycopy(data, i, datas, 0, 8);
            MotorInfo motorInfo = new MotorInfo(datas);
            mMotorInfos.add(motorInfo);
        }
    }

    public List<MotorInfo> getMotorInfos() {
        return mMotorInfos;
    }

    public void setMotorInfos(List<MotorInfo> motorInfos) {
        mMotorInfos = motorInfos;
    }

    protected FsuMotorInfo(Parcel in) {
        mMotorInfos = in.createTypedArrayList(MotorInfo.CREATOR);
    }

    public static final Creator<FsuMotorInfo> CREATOR = new Creator<FsuMotorInfo>() {
        @Override
        public FsuMotorInfo createFromParcel(Parcel in) {
            return new FsuMotorInfo(in);
        }

        @Override
        public FsuMotorInfo[] newArray(int size) {
            return new FsuMotorInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mMotorInfos);
    }

    /**
     * Fields keep their defaults (number 0, MOTOR_CLOSE, not written, zero times) when built from
     * null or an all-0xff record.
     */
    public static class MotorInfo implements Parcelable {
        private int number = 0;
        private int action = MOTOR_CLOSE;
        private boolean isWrite = false;
        private int delaySec = 0;
        private int runningTenMsec = 0;
        private int keepTSec = 0;


        public MotorInfo() {
        }

        public MotorInfo(byte[] motor) {
            if (null != motor && !Arrays.equals(motor, EMPTY_MOTOR)) {
                // The number byte is signed here, so 0x80 reads as -128.
                this.number = motor[0];
                // Action in bits 0-1 and the write flag in bit 2, as toBytes packs them.
                this.action = motor[1] & 3;
                if ((motor[1] & 4) != 0) {
                    this.isWrite = true;
                }
                // High byte first: bytes 0x01 0x2C give 1*256+44 = 300 seconds.
                this.delaySec = (motor[2] & 0xff) * 256 + (motor[3] & 0xff);
                this.runningTenMsec = (motor[4] & 0xff) * 256 + (motor[5] & 0xff);
                this.keepTSec = (motor[6] & 0xff) * 256 + (motor[7] & 0xff);
            }
        }


        public byte[] toBytes() {
            byte[] data = new byte[8];

            data[0] = (byte) (this.number);
            // Action in bits 0-1 plus 4 for the write flag: MOTOR_NO_ACTION with write set gives
            // 2+4 = 6.
            data[1] = (byte) ((action & 3) + (isWrite ? 1 : 0) * 4);
            // Each time splits into high and low bytes, so 300 gives 0x01 and 0x2C; values above
            // 65535 lose their higher bits.
            data[2] = (byte) (this.delaySec / 256);
            data[3] = (byte) (this.delaySec % 256);
            data[4] = (byte) (this.runningTenMsec / 256);
            data[5] = (byte) (this.runningTenMsec % 256);
            data[6] = (byte) (this.keepTSec / 256);
            data[7] = (byte) (this.keepTSec % 256);

            return data;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public boolean isWrite() {
            return isWrite;
        }

        public void setWrite(boolean write) {
            isWrite = write;
        }

        public int getDelaySec() {
            return delaySec;
        }

        public void setDelaySec(int delaySec) {
            this.delaySec = delaySec;
        }

        public int getRunningTenMsec() {
            return runningTenMsec;
        }

        public void setRunningTenMsec(int runningTenMsec) {
            this.runningTenMsec = runningTenMsec;
        }

        public int getKeepTSec() {
            return keepTSec;
        }

        public void setKeepTSec(int keepTSec) {
            this.keepTSec = keepTSec;
        }

        /**
         * Reads in writeToParcel's order; the write flag travels as one byte, 1 for true.
         */
        protected MotorInfo(Parcel in) {
            number = in.readInt();
            action = in.readInt();
            isWrite = in.readByte() != 0;
            delaySec = in.readInt();
            runningTenMsec = in.readInt();
            keepTSec = in.readInt();
        }

        public static final Creator<MotorInfo> CREATOR = new Creator<MotorInfo>() {
            @Override
            public MotorInfo createFromParcel(Parcel in) {
                return new MotorInfo(in);
            }

            @Override
            public MotorInfo[] newArray(int size) {
                return new MotorInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(number);
            dest.writeInt(action);
            dest.writeByte((byte) (isWrite ? 1 : 0));
            dest.writeInt(delaySec);
            dest.writeInt(runningTenMsec);
            dest.writeInt(keepTSec);
        }
    }
    /**
     * Action codes kept in bits 0-1 of the flag byte.
     */
    public static final int MOTOR_CLOSE = 0;// 停止
    public static final int MOTOR_OPEN = 1;//开启
    public static final int MOTOR_NO_ACTION = 2;//不需动作
    /**
     * The record an unused slot holds; the byte constructor treats it as no motor.
     */
    private static final byte[] EMPTY_MOTOR = {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
}
