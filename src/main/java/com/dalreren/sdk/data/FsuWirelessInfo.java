/*
 * Holds a wireless module's dial switch, dial user, password, APN and phone number plus its signal
 * strength, and passes them between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor move the six fields in one fixed order (int, four strings, int), and the two
 * must stay in step. CREATOR rebuilds instances through that constructor. Private helpers convert
 * each string field to and from raw bytes, trimming the text on the way in.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 无线模块数据
 */
public class FsuWirelessInfo implements Parcelable {

  /**
   * 不拨号
   */
  public static final int NO_DIAL = 0;
  /**
   * 拨号
   */
  public static final int ON_DIAL = 1;

  /**
   * 拨号控制
   */
  private int isDial = 1;
  /**
   * 拨号用户名
   */
  private String user = "";
  /**
   * 拨号密码
   */
  private String password = "";
  /**
   * 拨号APN
   */
  private String apn = "";
  /***
   * 手机号
   */
  private String phone = "";
  /**
   * 信号强度
   */
  private int signal = 0;

  public FsuWirelessInfo() {
  }

  /**
   * Reads the fields in exactly the order writeToParcel wrote them. A string written as null comes
   * back as null, replacing the empty-string default.
   */
  protected FsuWirelessInfo(Parcel in) {
    isDial = in.readInt();
    user = in.readString();
    password = in.readString();
    apn = in.readString();
    phone = in.readString();
    signal = in.readInt();
  }

  public static final Creator<FsuWirelessInfo> CREATOR = new Creator<FsuWirelessInfo>() {
    @Override
    public FsuWirelessInfo createFromParcel(Parcel in) {
      return new FsuWirelessInfo(in);
    }

    @Override
    public FsuWirelessInfo[] newArray(int size) {
      return new FsuWirelessInfo[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(isDial);
    dest.writeString(user);
    dest.writeString(password);
    dest.writeString(apn);
    dest.writeString(phone);
    dest.writeInt(signal);
  }

  public int getIsDial() {
    return isDial;
  }

  public void setIsDial(int isDial) {
    this.isDial = isDial;
  }

  public String getUser() {
    return user;
  }

  /**
   * Uses the platform default charset, so the byte count can exceed the string length for
   * non-ASCII text such as Chinese under UTF-8.
   */
  private byte[] getUserBytes() {
    return user.getBytes();
  }

  public void setUser(String user) {
    this.user = user;
  }

  private void setUserBytes(byte[] user) {
    // trim() drops every leading and trailing char up to U+0020, NUL included. For example,
    // "cmnet" followed by three zero bytes becomes "cmnet".
    this.user = new String(user).trim();
  }

  public String getPassword() {
    return password;
  }

  private byte[] getPasswordBytes() {
    return password.getBytes();
  }

  public void setPassword(String password) {
    this.password = password;
  }

  private void setPasswordBytes(byte[] password) {
    this.password = new String(password).trim();
  }

  public String getApn() {
    return apn;
  }

  private byte[] getApnBytes() {
    return apn.getBytes();
  }

  public void setApn(String apn) {
    this.apn = apn;
  }

  private void setApnBytes(byte[] apn) {
    this.apn = new String(apn).trim();
  }

  public String getPhone() {
    return phone;
  }

  private byte[] getPhoneBytes() {
    return phone.getBytes();
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  private void setPhoneBytes(byte[] phone) {
    this.phone = new String(phone).trim();
  }

  public int getSignal() {
    return signal;
  }

  public void setSignal(int signal) {
    this.signal = signal;
  }
}
