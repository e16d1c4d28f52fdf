/*
 * Holds one Bluetooth LE result as a device address string with an int and a byte-array payload,
 * and moves it through Android Parcels. The Parcel constructor reads the address, the int and the
 * array in the same order that writeToParcel writes them, so the two must change together.
 */
package com.dalreren.sdk.ble;

import android.os.Parcel;
import android.os.Parcelable;

public class BluetoothLeData implements Parcelable {
    private String address;
    private int int_data;
    private byte[] bytes_data;

    /**
     * The int payload starts at 0 and the byte payload at null. A null array still survives the
     * parcel round trip, because writeByteArray and createByteArray both accept a null array.
     */
    public BluetoothLeData(String address) {
        this.address = address;
        this.int_data = 0;
        this.bytes_data = null;
    }

    protected BluetoothLeData(Parcel in) {
        address = in.readString();
        int_data = in.readInt();
        bytes_data = in.createByteArray();
    }

    public static final Creator<BluetoothLeData> CREATOR = new Creator<BluetoothLeData>() {
        @Override
        public BluetoothLeData createFromParcel(Parcel in) {
            return new BluetoothLeData(in);
        }

        @Override
        public BluetoothLeData[] newArray(int size) {
            return new BluetoothLeData[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getInt_data() {
        return int_data;
    }

    public void setInt_data(int int_data) {
        this.int_data = int_data;
    }

    public byte[] getBytes_data() {
        return bytes_data;
    }

    public void setBytes_data(byte[] bytes_data) {
        this.bytes_data = bytes_data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeInt(int_data);
        dest.writeByteArray(bytes_data);
    }
}
