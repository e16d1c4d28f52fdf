/*
 * Holds an FSU's Ethernet settings as raw byte arrays for IP, mask, gateway, subnet, broadcast and
 * MAC, and parcels them in that order. The string getters read the first four bytes of each
 * address array as unsigned dotted decimal. The MAC getter prints six bytes as upper-case hex
 * pairs separated by dots.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FsuEthernetInfo implements Parcelable {
    private byte[] ip;
    private byte[] mask;
    private byte[] gateway;
    private byte[] subnet;
    private byte[] broadcast;
    private byte[] mac;

    public byte[] getIp() {
        return ip;
    }

    /**
     * Stores the caller's array itself, so later changes to it show through the getters and the
     * parcel.
     */
    public void setIp(byte[] ip) {
        this.ip = ip;
    }

    public byte[] getMask() {
        return mask;
    }

    public void setMask(byte[] mask) {
        this.mask = mask;
    }

    public byte[] getGateway() {
        return gateway;
    }

    public void setGateway(byte[] gateway) {
        this.gateway = gateway;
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

    public FsuEthernetInfo() {
        ip = new byte[4];
        mask = new byte[4];
        gateway = new byte[4];
        subnet = new byte[4];
        broadcast = new byte[6];
        mac = new byte[6];
    }

    /**
     * createByteArray returns whatever length was written, or null. The string getters then throw
     * if an array is null or shorter than they index.
     */
    protected FsuEthernetInfo(Parcel in) {
        ip = in.createByteArray();
        mask = in.createByteArray();
        gateway = in.createByteArray();
        subnet = in.createByteArray();
        broadcast = in.createByteArray();
        mac = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(ip);
        dest.writeByteArray(mask);
        dest.writeByteArray(gateway);
        dest.writeByteArray(subnet);
        dest.writeByteArray(broadcast);
        dest.writeByteArray(mac);
    }

    public static final Parcelable.Creator<FsuEthernetInfo> CREATOR = new Parcelable.Creator<FsuEthernetInfo>() {
        @Override
        public FsuEthernetInfo createFromParcel(Parcel in) {
            return new FsuEthernetInfo(in);
        }

        @Override
        public FsuEthernetInfo[] newArray(int size) {
            return new FsuEthernetInfo[size];
        }
    };

    public String getIpString() {
        // & 0xff reads each byte as unsigned, so (byte) 0xC0 prints as 192 rather than -64.
        return String.format("%d.%d.%d.%d", ip[0] & 0xff, ip[1] & 0xff, ip[2] & 0xff, ip[3] & 0xff);
    }

    public String getMaskString() {
        return String.format("%d.%d.%d.%d", mask[0] & 0xff, mask[1] & 0xff, mask[2] & 0xff, mask[3] & 0xff);
    }

    public String getGatewayString() {
        return String.format("%d.%d.%d.%d", gateway[0] & 0xff, gateway[1] & 0xff, gateway[2] & 0xff, gateway[3] & 0xff);
    }

    public String getSubnetString() {
        return String.format("%d.%d.%d.%d", subnet[0] & 0xff, subnet[1] & 0xff, subnet[2] & 0xff, subnet[3] & 0xff);
    }

    public String getBroadcastString() {
        return String.format("%d.%d.%d.%d", broadcast[0] & 0xff, broadcast[1] & 0xff, broadcast[2] & 0xff, broadcast[3] & 0xff);
    }

    public String getMacString() {
        // The hex pairs are separated by dots here, whereas FsuBasicInfo builds its MAC text with
        // colons.
        return String.format("%02X.%02X.%02X.%02X.%02X.%02X", mac[0] & 0xff, mac[1] & 0xff, mac[2] & 0xff
                , mac[3] & 0xff, mac[4] & 0xff, mac[5] & 0xff);
    }
}
