/*
 * Carries a single user-defined address integer between components through Parcelable, writing and
 * reading just that one int.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通用信息扩展
 */
public class FsuGeneralPlusInfo implements Parcelable {
    private int plusAddr; //用户自定义地址

    public static final Creator<FsuGeneralPlusInfo> CREATOR = new Creator<FsuGeneralPlusInfo>() {
        @Override
        public FsuGeneralPlusInfo createFromParcel(Parcel in) {
            return new FsuGeneralPlusInfo(in);
        }

        @Override
        public FsuGeneralPlusInfo[] newArray(int size) {
            return new FsuGeneralPlusInfo[size];
        }
    };
    /**
     * Reads the one int that writeToParcel wrote.
     */
    protected FsuGeneralPlusInfo(Parcel in) {
        plusAddr = in.readInt();
    }
    public int getPlusAddr() {
        return plusAddr;
    }
    public void setPlusAddr(int plusAddr) {
        this.plusAddr = plusAddr;
    }
    /**
     * Leaves plusAddr at 0 until setPlusAddr is called, so an unset address parcels as 0.
     */
    public FsuGeneralPlusInfo(){
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(plusAddr);
    }
}
