// Stand-in for the x4a574d BLE-key SDK (a device SDK that isn't served): a found key; its id is the MAC's last two octets.
package com.x4a574d.bletools.data;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class BleDevice implements Parcelable {
    private final String mac;
    private final String name;

    public BleDevice(BluetoothDevice device) {
        this(device.getAddress(), device.getName());
    }

    private BleDevice(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getKeyId() {
        String[] octets = mac.split(":");
        return String.valueOf(Integer.parseInt(octets[4] + octets[5], 16));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeString(name);
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in.readString(), in.readString());
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
