/*
 * Holds the PPP link settings as raw byte arrays, plus a status code, and carries them across
 * Android Parcels. The fields are set with plain setters or rebuilt from a Parcel, and the String
 * getters render the bytes as dotted text. The Parcel constructor reads the six arrays and then
 * the status in the order writeToParcel writes them, so the two must change together.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FsuPppInfo implements Parcelable {

    /**
     * Status codes held in the status field; a new instance starts at PPP_NO_NEED, and setStatus
     * accepts any int without checking it against this set.
     */
    public static final int PPP_NO_NEED  = 0;
    public static final int PPP_POWER    = 1;
    public static final int PPP_RESET    = 2;
    public static final int PPP_CHECK    = 3;
    public static final int PPP_DIALING  = 4;
    public static final int PPP_NORMAL   = 5;

    private byte[] ip;
    private byte[] mask;
    private byte[] gateWay;
    private byte[] subnet;
    private byte[] broadcast;
    private byte[] mac;
    private int status;

    public FsuPppInfo() {
        ip = new byte[4];
        mask = new byte[4];
        gateWay =  new byte[4];
        subnet =  new byte[4];
        broadcast =  new byte[4];
        mac = new byte[6];
        status = PPP_NO_NEED;
    }

    public byte[] getIp() {
        return ip;
    }

    public void setIp(byte[] ip) {
        this.ip = ip;
    }

    public byte[] getMask() {
        return mask;
    }

    public void setMask(byte[] mask) {
        this.mask = mask;
    }

    public byte[] getGateWay() {
        return gateWay;
    }

    public void setGateWay(byte[] gateWay) {
        this.gateWay = gateWay;
    }

    public byte[] getSubnet() {
        return subnet;
    }

    public void setSubnet(byte[] subnet) {
        this.subnet = subnet;
    }

    public byte[] getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(byte[] broadcast) {
        this.broadcast = broadcast;
    }

    public byte[] getMac() {
        return mac;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    protected FsuPppInfo(Parcel in) {
        ip = in.createByteArray();
        mask = in.createByteArray();
        gateWay = in.createByteArray();
        subnet = in.createByteArray();
        broadcast = in.createByteArray();
        mac = in.createByteArray();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(ip);
        dest.writeByteArray(mask);
        dest.writeByteArray(gateWay);
        dest.writeByteArray(subnet);
        dest.writeByteArray(broadcast);
        dest.writeByteArray(mac);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FsuPppInfo> CREATOR = new Creator<FsuPppInfo>() {
        @Override
        public FsuPppInfo createFromParcel(Parcel in) {
            return new FsuPppInfo(in);
        }

        @Override
        public FsuPppInfo[] newArray(int size) {
            return new FsuPppInfo[size];
        }
    };

    public String getIpString() {
        return  String.format("%d.%d.%d.%d",
                (ip[0] & 0xFF), (ip[1] & 0xFF), (ip[2] & 0xFF), (ip[3] & 0xFF));
    }
    public String getMaskString() {
        return  String.format("%d.%d.%d.%d",
                (mask[0] & 0xFF), (mask[1] & 0xFF), (mask[2] & 0xFF), (mask[3] & 0xFF));
    }

    public String getGatewayString() {
        return  String.format("%d.%d.%d.%d",
                (gateWay[0] & 0xFF), (gateWay[1] & 0xFF), (gateWay[2] & 0xFF), (gateWay[3] & 0xFF));
    }

    public String getSubnetString() {
        return  String.format("%d.%d.%d.%d",
                (subnet[0] & 0xFF), (subnet[1] & 0xFF), (subnet[2] & 0xFF), (subnet[3] & 0xFF));
    }

    public String getBroadcastString() {
        return  String.format("%d.%d.%d.%d",
                (broadcast[0] & 0xFF), (broadcast[1] & 0xFF), (broadcast[2] & 0xFF), (broadcast[3] & 0xFF));
    }

    /**
     * Prints each of the six bytes as two upper-case hex digits joined by dots rather than colons;
     * for example the byte 0x0A prints as "0A". A mac array shorter than six bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getMacString() {
        return  String.format("%02X.%02X.%02X.%02X.%02X.%02X",
                (mac[0] & 0xFF), (mac[1] & 0xFF), (mac[2] & 0xFF), (mac[3] & 0xFF),
                (mac[4] & 0xFF), (mac[5] & 0xFF));
    }
}
