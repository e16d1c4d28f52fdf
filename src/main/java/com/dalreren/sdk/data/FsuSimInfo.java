/*
 * Holds a SIM and cell radio status record as display strings plus two integer codes, and moves it
 * through Android Parcels and out of a raw byte block. Every string field starts empty, so a fresh
 * object parcels and reads back without nulls. The private decoder fills fields from a 34, 50, 65
 * or 67 byte block, and each longer block adds fields. writeToParcel and the Parcel constructor
 * must list the fourteen values in the same order, strings first and then the two ints.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalreren.sdk.utils.DataFormatUtils;

public class FsuSimInfo implements Parcelable {


    private String imei = "";
    private String imsi = "";
    private String sinr = "";
    private String rsrq = "";
    private String signalPower = "";
    private String cellIP = "";
    private String cellId = "";
    private String earfcn = "";
    private String ec = "";
    private String totalPower = "";
    private String txPower = "";
    private String pci = "";
    private int protocols = 0;
    private int operator = 0;


    public FsuSimInfo() {
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them, so a new field must be added
     * at the same place in both methods.
     */
    protected FsuSimInfo(Parcel in) {
        imei = in.readString();
        imsi = in.readString();
        sinr = in.readString();
        rsrq = in.readString();
        signalPower = in.readString();
        cellIP = in.readString();
        cellId = in.readString();
        earfcn = in.readString();
        ec = in.readString();
        totalPower = in.readString();
        txPower = in.readString();
        pci = in.readString();
        protocols = in.readInt();
        operator = in.readInt();
    }

    public static final Creator<FsuSimInfo> CREATOR = new Creator<FsuSimInfo>() {
        @Override
        public FsuSimInfo createFromParcel(Parcel in) {
            return new FsuSimInfo(in);
        }

        @Override
        public FsuSimInfo[] newArray(int size) {
            return new FsuSimInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imei);
        dest.writeString(imsi);
        dest.writeString(sinr);
        dest.writeString(rsrq);
        dest.writeString(signalPower);
        dest.writeString(cellIP);
        dest.writeString(cellId);
        dest.writeString(earfcn);
        dest.writeString(ec);
        dest.writeString(totalPower);
        dest.writeString(txPower);
        dest.writeString(pci);
        dest.writeInt(protocols);
        dest.writeInt(operator);
    }

    /**
     * Decodes a device status block in place. A null block, or any length other than 34, 50, 65 or
     * 67, leaves every field as it was. Fields past the 34-byte base are set only when the block
     * is long enough, so a 50-byte block keeps any earlier earfcn, pci and power values.
     */
    private void setSimInfoFromBytes(byte[] data) {
        if (null == data) {
            return;
        }
        if (data.length != 34 && data.length != 50 && data.length != 65 && data.length != 67) {
            return;
        }
        byte[] imeiBytes = new byte[15];
        byte[] imsiBytes = new byte[15];
        byte[] sinrBytes = new byte[2];
        System.arraycopy(data, 0, imeiBytes, 0, 15);
        System.arraycopy(data, 15, imsiBytes, 0, 15);
        System.arraycopy(data, 32, sinrBytes, 0, 2);
        // Text bytes are decoded with the platform default charset, and trim strips padding spaces
        // and control bytes such as zero from both ends.
        imei = (new String(imeiBytes)).trim();
        imsi = (new String(imsiBytes)).trim();
        // Masking with 0xff reads the byte as unsigned: a byte 0x55 gives rsrq "85" and, at index
        // 31, signalPower "-85".
        rsrq = String.valueOf(data[30] & 0xff);
        signalPower = "-" + (data[31] & 0xff);
        StringBuilder builder = new StringBuilder(2);
        // Byte 32 is a sign flag and byte 33 the magnitude, so {0, 5} gives "-5" and {1, 5} gives
        // "5".
        if (sinrBytes[0] == 0) {
            builder.append("-");
        } else {
            builder.append("");
        }
        builder.append(sinrBytes[1] & 0xff);
        sinr = builder.toString();
        if (data.length >= 50) {
            byte[] cellIpBytes = new byte[4];
            System.arraycopy(data, 34, cellIpBytes, 0, 4);
            // Each byte prints as two upper-case hex digits, so bytes 192, 168, 1, 10 give
            // "C0.A8.01.0A". Bytes 38 and 39 are not read.
            cellIP = String.format("%02X.%02X.%02X.%02X", cellIpBytes[0], cellIpBytes[1], cellIpBytes[2], cellIpBytes[3]);
            byte[] cellIdBytes = new byte[10];
            System.arraycopy(data, 40, cellIdBytes, 0, 10);
            cellId = (new String(cellIdBytes)).trim();
        }
        if (data.length >= 65) {
            byte[] radioBytes = new byte[15];
            // The 15-byte tail holds two-byte numbers decoded by DataFormatUtils.byte2Int: earfcn
            // and ec at 0 and 2, three sign-and-value groups at 4, 7 and 10, then pci at 13.
            System.arraycopy(data, 50, radioBytes, 0, 15);
            earfcn = String.valueOf(DataFormatUtils.byte2Int(radioBytes, 0, 2));
            ec = String.valueOf(DataFormatUtils.byte2Int(radioBytes, 2, 2));
            // As for sinr, a zero sign byte makes the value negative.
            signalPower = (radioBytes[4] == 0 ? "-" : "") + DataFormatUtils.byte2Int(radioBytes, 5, 2);
            totalPower = (radioBytes[7] == 0 ? "-" : "") + DataFormatUtils.byte2Int(radioBytes, 8, 2);
            txPower = (radioBytes[10] == 0 ? "-" : "") + DataFormatUtils.byte2Int(radioBytes, 11, 2);
            pci = String.valueOf(DataFormatUtils.byte2Int(radioBytes, 13, 2));
        }
        if (data.length >= 67) {
            // Bytes 65 and 66 widen as signed bytes, so 0xFF stores -1 rather than 255.
            protocols = data[65];
            operator = data[66];
        }
    }

    public int getProtocols() {
        return protocols;
    }

    public void setProtocols(int protocols) {
        this.protocols = protocols;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getSinr() {
        return sinr;
    }

    public void setSinr(String sinr) {
        this.sinr = sinr;
    }

    public String getRsrq() {
        return rsrq;
    }

    public void setRsrq(String rsrq) {
        this.rsrq = rsrq;
    }

    public String getSignalPower() {
        return signalPower;
    }

    public void setSignalPower(String signalPower) {
        this.signalPower = signalPower;
    }

    public String getCellIP() {
        return cellIP;
    }

    public void setCellIP(String cellIP) {
        this.cellIP = cellIP;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }


    public String getEarfcn() {
        return earfcn;
    }

    public void setEarfcn(String earfcn) {
        this.earfcn = earfcn;
    }

    public String getEc() {
        return ec;
    }

    public void setEc(String ec) {
        this.ec = ec;
    }

    public String getTotalPower() {
        return totalPower;
    }

    public void setTotalPower(String totalPower) {
        this.totalPower = totalPower;
    }

    public String getTxPower() {
        return txPower;
    }

    public void setTxPower(String txPower) {
        this.txPower = txPower;
    }

    public String getPci() {
        return pci;
    }

    public void setPci(String pci) {
        this.pci = pci;
    }

    /**
     * Parses ec as a decimal int. With the default empty ec, Integer.valueOf throws
     * NumberFormatException, so ec must be filled first.
     */
    private byte[] getECBytes() {
        return DataFormatUtils.intToByteArray(Integer.valueOf(ec), 2);
    }
}
