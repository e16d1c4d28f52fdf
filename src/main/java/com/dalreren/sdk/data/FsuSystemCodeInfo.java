/*
 * Carries an old and a new code, each a byte array that starts as four zero bytes. It parcels them
 * as two length-prefixed byte arrays, which are read back in the same order.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FsuSystemCodeInfo implements Parcelable {
    private byte[] oldCode = new byte[4];
    private byte[] newCode = new byte[4];

    protected FsuSystemCodeInfo(Parcel in) {
        oldCode = in.createByteArray();
        newCode = in.createByteArray();
    }

    public FsuSystemCodeInfo() {
    }

    public static final Creator<FsuSystemCodeInfo> CREATOR = new Creator<FsuSystemCodeInfo>() {
        @Override
        public FsuSystemCodeInfo createFromParcel(Parcel in) {
            return new FsuSystemCodeInfo(in);
        }

        @Override
        public FsuSystemCodeInfo[] newArray(int size) {
            return new FsuSystemCodeInfo[size];
        }
    };

    public byte[] getOldCode() {
        return oldCode;
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show through
     * here and in what gets parcelled.
     */
    public void setOldCode(byte[] oldCode) {
        this.oldCode = oldCode;
    }

    public byte[] getNewCode() {
        return newCode;
    }

    public void setNewCode(byte[] newCode) {
        this.newCode = newCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(oldCode);
        dest.writeByteArray(newCode);
    }
}
