/*
 * Bundles a batch of user access changes for Android Parcel transport: a list of users to grant, a
 * list of users to remove, and a flag to delete all. Each grant entry has a type code, a number
 * string defaulting to eight zeros, a begin date, an end date and an array of eight motor flags,
 * which getAccess folds into one bit mask. The outer writeToParcel and Parcel constructor must
 * handle the two lists and the flag in one order. Each nested class does the same for its own
 * fields.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FsuUserInfo implements Parcelable {

    public static final int RFID = 1;
    public static final int BLUETOOTh = 2;

    /**
     * Both lists start empty. writeTypedList records a null list with a marker and
     * createTypedArrayList returns null for it, so a null set here comes back as null.
     */
    private List<FsuUserOpenInfo> mFsuUserOpenInfos = new ArrayList<>();
    private List<FsuDeleteUserInfo> mFsuDeleteUserInfos = new ArrayList<>();
    private boolean isDeleteAll = false;

    public static class FsuUserOpenInfo implements Parcelable {
        private int type = 0;
        private String number = "00000000";
        /**
         * Both dates default to the moment the entry is created.
         */
        private Date begin = new Date();
        private Date end = new Date();
        /**
         * One flag per motor; the index sets the bit position that getAccess uses.
         */
        private boolean[] motor = new boolean[8];

        public FsuUserOpenInfo() {
        }


        public FsuUserOpenInfo(int type, String number, Date begin, Date end, boolean[] motor) {
            this.type = type;
            this.number = number;
            this.begin = begin;
            this.end = end;
            this.motor = motor;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public Date getBegin() {
            return begin;
        }

        public void setBegin(Date begin) {
            this.begin = begin;
        }

        public Date getEnd() {
            return end;
        }

        public void setEnd(Date end) {
            this.end = end;
        }

        public boolean[] getMotor() {
            return motor;
        }

        public void setMotor(boolean[] motor) {
            this.motor = motor;
        }

        /**
         * Writes motor[i] as binary digit i from the left of an eight-digit string and parses it
         * in base 2, so motor[0] is the highest bit. With flags 0 and 7 set, the string is
         * "10000001", which gives 129. A shorter array leaves trailing zeros, so three true flags
         * give "11100000", which is 224.
         */
        public int getAccess() {
            StringBuffer buffer = new StringBuffer("00000000");
            for (int i = 0; i < motor.length; i++) {
                buffer.replace(i, i + 1, motor[i] ? "1" : "0");
            }
            return Integer.valueOf(buffer.toString(), 2);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(number);
            // Dates go through Java serialization, and the reading constructor casts them back to
            // Date in this same order.
            dest.writeSerializable(begin);
            dest.writeSerializable(end);
            dest.writeBooleanArray(motor);
        }

        protected FsuUserOpenInfo(Parcel in) {
            type = in.readInt();
            number = in.readString();
            begin = (Date) in.readSerializable();
            end = (Date) in.readSerializable();
            motor = in.createBooleanArray();
        }

        public static final Creator<FsuUserOpenInfo> CREATOR = new Creator<FsuUserOpenInfo>() {
            @Override
            public FsuUserOpenInfo createFromParcel(Parcel in) {
                return new FsuUserOpenInfo(in);
            }

            @Override
            public FsuUserOpenInfo[] newArray(int size) {
                return new FsuUserOpenInfo[size];
            }
        };
    }


    public FsuUserInfo() {
    }

    protected FsuUserInfo(Parcel in) {
        mFsuUserOpenInfos = in.createTypedArrayList(FsuUserOpenInfo.CREATOR);
        mFsuDeleteUserInfos = in.createTypedArrayList(FsuDeleteUserInfo.CREATOR);
        // The flag is read as one byte, with nonzero meaning true, matching the 1 or 0 that
        // writeToParcel writes last.
        isDeleteAll = in.readByte() != 0;
    }

    public static final Creator<FsuUserInfo> CREATOR = new Creator<FsuUserInfo>() {
        @Override
        public FsuUserInfo createFromParcel(Parcel in) {
            return new FsuUserInfo(in);
        }

        @Override
        public FsuUserInfo[] newArray(int size) {
            return new FsuUserInfo[size];
        }
    };

    public List<FsuUserOpenInfo> getFsuUserOpenInfos() {
        return mFsuUserOpenInfos;
    }

    public void setFsuUserOpenInfos(List<FsuUserOpenInfo> fsuUserOpenInfos) {
        this.mFsuUserOpenInfos = fsuUserOpenInfos;
    }


    public List<FsuDeleteUserInfo> getFsuDeleteUserInfos() {
        return mFsuDeleteUserInfos;
    }

    public boolean isDeleteAll() {
        return isDeleteAll;
    }

    public void setDeleteAll(boolean deleteAll) {
        isDeleteAll = deleteAll;
    }

    public void setFsuDeleteUserInfos(List<FsuDeleteUserInfo> mFsuDeleteUserInfos) {
        this.mFsuDeleteUserInfos = mFsuDeleteUserInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each list is written with its nested class's layout, and the Parcel constructor reads
        // them back in this order, open entries first.
        dest.writeTypedList(mFsuUserOpenInfos);
        dest.writeTypedList(mFsuDeleteUserInfos);
        dest.writeByte((byte) (isDeleteAll ? 1 : 0));
    }

    /**
     * Names one user to remove by type code and number; it parcels the type and then the number.
     */
    public static class FsuDeleteUserInfo implements Parcelable {
        private int type = 0;
        private String number = "00000000";

        public FsuDeleteUserInfo() {
        }

        public FsuDeleteUserInfo(int type, String number) {
            this.type = type;
            this.number = number;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        protected FsuDeleteUserInfo(Parcel in) {
            type = in.readInt();
            number = in.readString();
        }

        public static final Creator<FsuDeleteUserInfo> CREATOR = new Creator<FsuDeleteUserInfo>() {
            @Override
            public FsuDeleteUserInfo createFromParcel(Parcel in) {
                return new FsuDeleteUserInfo(in);
            }

            @Override
            public FsuDeleteUserInfo[] newArray(int size) {
                return new FsuDeleteUserInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(number);
        }
    }
}
