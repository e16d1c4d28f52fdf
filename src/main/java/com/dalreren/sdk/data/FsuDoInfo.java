/*
 * Keeps two lists of DO entries and parcels both. Open entries carry a number, a type and a 16-bit
 * time and pack into 4 bytes. Action entries carry a number and a type and pack into 2 bytes.
 * getDoInfo and getDoActionInfo pack the lists into 64- and 32-byte blocks that are pre-filled
 * with 0xFF. setDoInfo splits a block back into open entries.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FsuDoInfo implements Parcelable {
    public static final int OPEN = 0x01;
    public static final int CLOSE = 0x02;
    public static final int PULSE = 0x03;

    /**
     * An all-0xFF 4-byte record is an empty slot: getDoInfo leaves unused slots in this pattern,
     * and FsuDoOpenInfo reads it as no data.
     */
    private static final byte[] EMPTY_DO = {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};

    public static class FsuDoOpenInfo implements Parcelable {
        private int number; // DO 编号
        private int type;   // DO 类型
        private int time;   // DO 持续时间

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        /**
         * A null or all-0xFF record leaves number, type and time at 0. Any other array is read
         * without a length check, so fewer than 4 bytes throws ArrayIndexOutOfBoundsException.
         * number and type keep the byte's sign, so 0x81 reads as -127.
         */
        public FsuDoOpenInfo(byte[] data) {
            if (data != null && !Arrays.equals(data, EMPTY_DO)) {
                this.number = data[0];
                this.type = data[1];
                // The time is a big-endian unsigned 16-bit value. For example, 0x01 0x2C gives
                // 1*256 + 44 = 300.
                this.time = (data[2] & 0xff) * 256 + (data[3] & 0xff);
            }
        }

        /**
         * This is the inverse of the byte constructor, but only times 0 to 65535 round-trip. A
         * time of 300 becomes 0x01 0x2C. A time of -1 becomes 0x00 0xFF, which reads back as 255,
         * because % keeps the sign.
         */
        public byte[] toBytes() {
            byte[] bytes = new byte[4];
            bytes[0] = (byte) number;
            bytes[1] = (byte) type;
            bytes[2] = (byte) (time / 256);
            bytes[3] = (byte) (time % 256);

            return bytes;
        }

        protected FsuDoOpenInfo(Parcel in) {
            number = in.readInt();
            type = in.readInt();
            time = in.readInt();
        }

        public static final Creator<FsuDoOpenInfo> CREATOR = new Creator<FsuDoOpenInfo>() {
            @Override
            public FsuDoOpenInfo createFromParcel(Parcel in) {
                return new FsuDoOpenInfo(in);
            }

            @Override
            public FsuDoOpenInfo[] newArray(int size) {
                return new FsuDoOpenInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(number);
            dest.writeInt(type);
            dest.writeInt(time);
        }
    }

    public static class FsuDoActionInfo implements Parcelable {
        private int number; // DO 编号
        private int type;   // DO 类型

        public FsuDoActionInfo() {
            this.number = 0;
            this.type = 0;
        }

        public FsuDoActionInfo(int number, int type) {
            this.number = number;
            this.type = type;
        }

        protected FsuDoActionInfo(Parcel in) {
            number = in.readInt();
            type = in.readInt();
        }

        public static final Creator<FsuDoActionInfo> CREATOR = new Creator<FsuDoActionInfo>() {
            @Override
            public FsuDoActionInfo createFromParcel(Parcel in) {
                return new FsuDoActionInfo(in);
            }

            @Override
            public FsuDoActionInfo[] newArray(int size) {
                return new FsuDoActionInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(number);
            dest.writeInt(type);
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Stores the low 8 bits of number and then of type.
         */
        public byte[] toBytes() {
            byte[] actionInfo_byte = new byte[2];
            actionInfo_byte[0] = (byte) this.number;
            actionInfo_byte[1] = (byte) this.type;
            return actionInfo_byte;
        }
    }

    private List<FsuDoOpenInfo> mFsuDoOpenInfoList;
    private List<FsuDoActionInfo> mFsuDoActionInfoList;

    public List<FsuDoOpenInfo> getFsuDoOpenInfoList() {
        return mFsuDoOpenInfoList;
    }

    public void setFsuDoOpenInfoList(List<FsuDoOpenInfo> fsuDoOpenInfoList) {
        this.mFsuDoOpenInfoList = fsuDoOpenInfoList;
    }

    public List<FsuDoActionInfo> getFsuDoActionInfoList() {
        return mFsuDoActionInfoList;
    }

    public void setFsuDoActionInfoList(List<FsuDoActionInfo> fsuDoActionInfoList) {
        this.mFsuDoActionInfoList = fsuDoActionInfoList;
    }

    public FsuDoInfo() {
        mFsuDoOpenInfoList = new ArrayList<>();
        mFsuDoActionInfoList = new ArrayList<>();
    }

    /**
     * Matches writeToParcel: the open list, then the action list.
     */
    protected FsuDoInfo(Parcel in) {
        mFsuDoOpenInfoList = in.createTypedArrayList(FsuDoOpenInfo.CREATOR);
        mFsuDoActionInfoList = in.createTypedArrayList(FsuDoActionInfo.CREATOR);
    }

    public static final Parcelable.Creator<FsuDoInfo> CREATOR = new Parcelable.Creator<FsuDoInfo>() {
        @Override
        public FsuDoInfo createFromParcel(Parcel in) {
            return new FsuDoInfo(in);
        }

        @Override
        public FsuDoInfo[] newArray(int size) {
            return new FsuDoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mFsuDoOpenInfoList);
        dest.writeTypedList(mFsuDoActionInfoList);
    }

    /**
     * Holds up to 16 open records of 4 bytes each: entry i goes at offset i*4, and slots past the
     * list stay 0xFF. A 17th entry makes arraycopy throw ArrayIndexOutOfBoundsException.
     */
    private byte[] getDoInfo() {
        byte[] doInfo_byte = new byte[32 * 2];
        Arrays.fill(doInfo_byte, (byte) 0xFF);

        for (int i = 0; i < mFsuDoOpenInfoList.size(); i++) {
            byte[] temp = mFsuDoOpenInfoList.get(i).toBytes();
            System.arraycopy(temp, 0, doInfo_byte, i * 4, 4);
        }

        return doInfo_byte;
    }

    /**
     * Appends to the current list instead of replacing it. Empty 0xFF slots become all-zero
     * entries rather than being skipped. A null block, or one whose length is not a multiple of 4,
     * is ignored.
     */
    private void setDoInfo(byte[] doInfo_byte) {
        if (doInfo_byte == null || doInfo_byte.length % 4 != 0) {
            return;
        }

        for (int i = 0; i < doInfo_byte.length; i = i + 4) {
            byte[] temp = new byte[4];
            System.arraycopy(doInfo_byte, i, temp, 0, 4);
            FsuDoInfo.FsuDoOpenInfo doOpenInfo = new FsuDoInfo.FsuDoOpenInfo(temp);
            mFsuDoOpenInfoList.add(doOpenInfo);
        }
    }

    /**
     * Holds up to 16 action records of 2 bytes each at offset i*2. The rest stays 0xFF, and more
     * than 16 entries throws.
     */
    private byte[] getDoActionInfo() {
        byte[] actionInfo_byte = new byte[32];
        Arrays.fill(actionInfo_byte, (byte) 0xFF);

        for (int i = 0; i < mFsuDoActionInfoList.size(); i++) {
            FsuDoInfo.FsuDoActionInfo actionInfo = mFsuDoActionInfoList.get(i);
            byte[] temp = actionInfo.toBytes();

            System.arraycopy(temp, 0, actionInfo_byte, i * 2, 2);
        }

        return actionInfo_byte;
    }
}
