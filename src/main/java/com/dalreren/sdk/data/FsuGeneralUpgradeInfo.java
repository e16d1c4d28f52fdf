/*
 * Holds an upgrade source as a 4-byte address and a name buffer, packs them into one 52-byte block
 * with getUpgradeInfo, and renders both as text. Parcelable carries the two arrays, path first,
 * then name.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FsuGeneralUpgradeInfo implements Parcelable {
    private byte[] path;
    private byte[] name;
    protected FsuGeneralUpgradeInfo(Parcel in) {
        path = in.createByteArray();
        name = in.createByteArray();
    }
    public static final Creator<FsuGeneralUpgradeInfo> CREATOR = new Creator<FsuGeneralUpgradeInfo>() {
        @Override
        public FsuGeneralUpgradeInfo createFromParcel(Parcel in) {
            return new FsuGeneralUpgradeInfo(in);
        }

        @Override
        public FsuGeneralUpgradeInfo[] newArray(int size) {
            return new FsuGeneralUpgradeInfo[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(path);
        dest.writeByteArray(name);
    }
    public byte[] getUpgradeInfo(){
        // Layout: path bytes at 0..3, name from offset 4. A name under 48 bytes leaves the tail
        // zero, and a longer name or a path under 4 bytes makes arraycopy throw.
        byte[] info = new byte[52];
        System.arraycopy(path,0,info,0,4);
        System.arraycopy(name,0,info,4,name.length);
        return  info;
    }

    /******************************************************************************************************/
    public FsuGeneralUpgradeInfo(){
        path = new byte[4];
        name =new byte[48];
    }
    public byte[] getPath() {
        return path;
    }
    public void setPath(byte[] path) {
        this.path = path;
    }
    public byte[] getName() {
        return name;
    }
    public void setName(byte[] name) {
        this.name = name;
    }
    public String getPathString(){
        if( null == path || 4 != path.length){
            return  "";
        }
        // Masking with 0xff prints bytes unsigned, so 0xC0 shows as 192 rather than -64.
        return String.format("IP:%d.%d.%d.%d",path[0]&0xff,path[1]&0xff,path[2]&0xff,path[3]&0xff);
    }
    public String getNameString(){
        if(null == name || 0 == name.length){
            return "";
        }
        // Zero padding in the name is decoded too, since the bytes are not trimmed.
        return  new String(name);
    }
}
