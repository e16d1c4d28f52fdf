/*
 * Holds a heart interval in seconds and a system code byte array, and carries them across Android
 * Parcels. A new instance starts at 30 seconds and at FsuBasicInfo.DEFINE_SYS_CODE. The Parcel
 * constructor reads the int and then the array in the order writeToParcel writes them, so the two
 * methods must change together.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FsuParameterInfo implements Parcelable {
    public static final int DEFINE_HEART_SEC = 30;
    private int heartSec;
    private byte[] systemCode;


    public FsuParameterInfo() {
        heartSec = DEFINE_HEART_SEC;
        // This assigns the shared constant array by reference, so writing into the array returned
        // by getSystemCode also changes DEFINE_SYS_CODE for every other user.
        systemCode = FsuBasicInfo.DEFINE_SYS_CODE;
    }

    public int getHeartSec() {
        return heartSec;
    }

    public void setHeartSec(int heartSec) {
        this.heartSec = heartSec;
    }


    public byte[] getSystemCode() {
        return systemCode;
    }

    public void setSystemCode(byte[] systemCode) {
        this.systemCode = systemCode;
    }


    protected FsuParameterInfo(Parcel in) {
        heartSec = in.readInt();
        systemCode = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(heartSec);
        dest.writeByteArray(systemCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FsuParameterInfo> CREATOR = new Creator<FsuParameterInfo>() {
        @Override
        public FsuParameterInfo createFromParcel(Parcel in) {
            return new FsuParameterInfo(in);
        }

        @Override
        public FsuParameterInfo[] newArray(int size) {
            return new FsuParameterInfo[size];
        }
    };
}
