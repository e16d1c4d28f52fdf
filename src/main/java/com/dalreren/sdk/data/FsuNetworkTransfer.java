/*
 * Carries a byte payload with a separate count of valid bytes, so a buffer may be larger than its
 * content; getDataString decodes only that count. Parcelable carries the array, then the count.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于传输数据的 
 */
public class FsuNetworkTransfer implements Parcelable {
    private byte[] data;
    private int len;

    public static final Creator<FsuNetworkTransfer> CREATOR = new Creator<FsuNetworkTransfer>() {
        @Override
        public FsuNetworkTransfer createFromParcel(Parcel in) {
            return new FsuNetworkTransfer(in);
        }

        @Override
        public FsuNetworkTransfer[] newArray(int size) {
            return new FsuNetworkTransfer[size];
        }
    };

    public FsuNetworkTransfer() {
        // Starts with a 512-byte zeroed buffer and a count of 0, so getDataString gives an empty
        // string.
        data = new byte[512];
        len = 0;
    }

    public byte[] getData() {
        return data;
    }
    public String getDataString(){
        if(null !=data && data.length > 0){
            // Decodes the first len bytes with the default charset.
            return new String(data, 0, len);
        }
        return "";
    }
    public void setData(byte[] data) {
        // Sets the count to the whole array; a null array throws NullPointerException at
        // data.length.
        this.data = data;
        this.len = data.length;
    }

    public int getLen() {
        return len;
    }

    /**
     * Not checked against data.length; callers keep len within the buffer.
     */
    public void setLen(int len) {
        this.len = len;
    }

    protected FsuNetworkTransfer(Parcel in) {
        data = in.createByteArray();
        len = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
        dest.writeInt(len);
    }
}
