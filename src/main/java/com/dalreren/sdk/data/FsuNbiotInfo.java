/*
 * Holds NB-IoT settings: a protocol code, an operator code and a register code kept as hexadecimal
 * text. It packs them into bytes for sending as protocol, operator, then the decoded register
 * code. Parcelable carries the three fields in that same order.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalreren.sdk.utils.HexUtil;

public class FsuNbiotInfo implements Parcelable {
    /**
     * Operator codes match the operator field's note: CNTT is 1 and CMCC is 2. The *_SERVER codes
     * use a separate numbering, in which CMCC_SERVER is 1 and CNTT_SERVER is 2.
     */
    public   static  final int  CMCC = 2;
    public static final int CNTT = 1;
    public static final int RAYO_SERVER= 0;
    public   static  final int  CNTT_SERVER = 2;
    public   static  final int  CMCC_SERVER = 1;
    public static final int CUCC_SERVER = 3;
    public static final  int  UDP = 0;

    private int protocols ;   // 协议
    private int operator; //运营商 1 电信 2 移动
    private String registerCode; //十六进制字符串
    public static final Creator<FsuNbiotInfo> CREATOR = new Creator<FsuNbiotInfo>() {
        @Override
        public FsuNbiotInfo createFromParcel(Parcel in) {
            return new FsuNbiotInfo(in);
        }

        @Override
        public FsuNbiotInfo[] newArray(int size) {
            return new FsuNbiotInfo[size];
        }
    };

    public FsuNbiotInfo() {
        // Protocol 0 is the same value as UDP.
        protocols = 0;
        operator = 0;
        registerCode = "";
    }

    protected FsuNbiotInfo(Parcel in) {
        protocols = in.readInt();
        operator = in.readInt();
        registerCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(protocols);
        dest.writeInt(operator);
        dest.writeString(registerCode);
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

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    /**
     * 协议、运营商各 1 字节，之后为解码后的注册码
     */
    private byte[] getNbiotInfoBytes() {
        byte[] data = null;

        // A null or empty register code yields just the two code bytes.
        if (null == registerCode || 0 == registerCode.length()){
            data = new byte[2];
        } else {
            // Two hex characters per decoded byte.
            data = new byte[2 + registerCode.length() / 2];
            byte[] hex =HexUtil.decodeHex(registerCode.toCharArray());
            System.arraycopy(hex, 0, data, 2, registerCode.length()/2 );
        }
        // Both codes are cut to their low 8 bits.
        data[0] = (byte) protocols;
        data[1] = (byte) operator;
        return data;
    }
}
