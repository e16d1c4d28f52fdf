/*
 * Holds a status snapshot: analog inputs as 4-byte values, digital input bytes, a status integer,
 * a 48-byte ammeter block and a timestamp. Private helpers split raw byte arrays of fixed size
 * into these fields and skip any array of the wrong length, while the public setters replace whole
 * fields. Parcelable writing and reading keep the same field order and carry the two lists as
 * generic Parcel lists.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalreren.sdk.utils.DataFormatUtils;
import com.dalreren.sdk.utils.HexUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * the status
 */
public class FsuGeneralStatus implements Parcelable {
    private List<byte[]> analogInputs;   //AI, 4 bytes each
    private List<Byte> digitalInputs; //DI
    private int status;
    private byte[] ammeter; //48 bytes
    private Date time; //Unix time



    public FsuGeneralStatus() {
        analogInputs = new ArrayList<>();
        digitalInputs = new ArrayList<>();
        status = 0;
        // The default ammeter block is 48 zero bytes.
        ammeter = new byte[48];
        time = new Date();
    }
    /**************************************************************************************************/
    protected FsuGeneralStatus(Parcel in) {
        // Order must match writeToParcel: status, ammeter, the AI and DI lists, then time.
        status = in.readInt();
        ammeter = in.createByteArray();
        // readArrayList returns an untyped list; AI entries come back as byte arrays and DI
        // entries as Byte objects because writeList wrote them with those types.
        analogInputs = in.readArrayList(getClass().getClassLoader());
        digitalInputs = in.readArrayList(getClass().getClassLoader());
        time = (Date) in.readSerializable();
    }

    public static final Creator<FsuGeneralStatus> CREATOR = new Creator<FsuGeneralStatus>() {
        @Override
        public FsuGeneralStatus createFromParcel(Parcel in) {
            return new FsuGeneralStatus(in);
        }

        @Override
        public FsuGeneralStatus[] newArray(int size) {
            return new FsuGeneralStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeByteArray(ammeter);
        dest.writeList(analogInputs);
        dest.writeList(digitalInputs);
        dest.writeSerializable(time);
    }


    /***************************************************************************************************
     Getter setter
     * **/

    public byte[] getAmmeter() {
        return ammeter;
    }

    public void setAmmeter(byte[] ammeter) {
        this.ammeter = ammeter;
    }

    private void setAi(byte[] ai) {
        // 36 bytes split into nine 4-byte entries, bytes 0..3 first; new entries are appended
        // after any already in the list.
        if (36 == ai.length) {
            for (int i = 0; i < ai.length; i += 4) {
                byte[] value = new byte[4];
                System.arraycopy(ai, i, value, 0, 4);
                this.analogInputs.add(value);
            }
        }
    }
    private void setDi(byte[] data) {
        // Exactly 16 bytes give 16 entries, one per byte, appended to the existing list.
        if (16 == data.length) {
            for (int i = 0; i < data.length; i++) {
                this.digitalInputs.add(data[i]);
            }
        }
    }
    private void setTime(byte[] data) {
        // Arrays of any length other than 4 leave time unchanged.
        if (4 == data.length) {
            long time = DataFormatUtils.byte2IntOver(data,0,4);
            this.time = new Date(time * 1000); //秒转为1970到现在的毫秒。
        }
    }
    /**
     * The byte is sign-extended, so 0xFF stores -1, unlike setStatus(int).
     */
    public void setStatus(byte status) {
        this.status = status;
    }
    public List<byte[]> getAi() {
        return analogInputs;
    }
    public String getAiString(){
        // A null list gives an empty string; otherwise entries are numbered from 1, as in
        // "AI1:<hex>;AI2:<hex>;".
        if(null == analogInputs){
            return "";
        }
        StringBuffer buffer = new StringBuffer(36);
        for (int i=0;i< analogInputs.size()  ; i++){
            buffer.append(String.format("AI%d:%s;",i+1, HexUtil.encodeHexStr(analogInputs.get(i))));
        }
        return  buffer.toString();
    }
    public void setAi(List<byte[]> analogInputs) {
        this.analogInputs = analogInputs;
    }
    public List<Byte> getDi() {
        return digitalInputs;
    }
    public void setDi(List<Byte> digitalInputs) {
        this.digitalInputs = digitalInputs;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public Date getTime() {
        return time;
    }
    public void setTime(Date time) {
        this.time = time;
    }
}
