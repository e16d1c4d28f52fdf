package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FsuServerInfo implements Parcelable {
    /**
     * Mode codes for the mode field; setMode stores any int without checking it against these
     * three values.
     */
    public static final int UDP_MODE = 1;
    public static final int TCP_SERVER = 2;
    public static final int TCP_CLIENT = 3;

    private byte[] ip;
    private int port;
    private int mode;

    public FsuServerInfo() {
        ip = new byte[4];
        port = 1000;
        mode = TCP_CLIENT;
    }

    protected FsuServerInfo(Parcel in) {
        ip = in.createByteArray();
        port = in.readInt();
        mode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(ip);
        dest.writeInt(port);
        dest.writeInt(mode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FsuServerInfo> CREATOR = new Creator<FsuServerInfo>() {
        @Override
        public FsuServerInfo createFromParcel(Parcel in) {
            return new FsuServerInfo(in);
        }

        @Override
        public FsuServerInfo[] newArray(int size) {
            return new FsuServerInfo[size];
        }
    };

    public byte[] getIp() {
        return ip;
    }

    public void setIp(byte[] ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getIpString() {
        return  String.format("%d.%d.%d.%d",
                (ip[0] & 0xFF), (ip[1] & 0xFF), (ip[2] & 0xFF), (ip[3] & 0xFF));
    }
}
