/*
 * Carries an online unlock request between Android components as a Parcelable. The request holds
 * two 5-byte time arrays, a lock id, a user id and an opening duration. The Parcel constructor
 * reads the two arrays and three ints back in the same order writeToParcel writes them.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 在线开锁管理
 */
public class OnlineOpenInfo implements Parcelable {

  /**
   * 允许开锁起始时间
   */
  private byte[] beginTime = new byte[5];
  /**
   * 允许开锁结束时间
   */
  private byte[] endTime = new byte[5];
  /***
   * 锁ID
   */
  private int lockId = 0;
  /***
   * 用户ID
   */
  private int userId = 0;
  /***
   * 开锁时长
   */
  private int openTime = 10;

  public OnlineOpenInfo() {

  }

  /**
   * createByteArray returns null when null was written, so a time array set to null stays null
   * after the round trip rather than reverting to the 5-byte default.
   */
  protected OnlineOpenInfo(Parcel in) {
    beginTime = in.createByteArray();
    endTime = in.createByteArray();
    lockId = in.readInt();
    userId = in.readInt();
    openTime = in.readInt();
  }

  public static final Creator<OnlineOpenInfo> CREATOR = new Creator<OnlineOpenInfo>() {
    @Override
    public OnlineOpenInfo createFromParcel(Parcel in) {
      return new OnlineOpenInfo(in);
    }

    @Override
    public OnlineOpenInfo[] newArray(int size) {
      return new OnlineOpenInfo[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByteArray(beginTime);
    dest.writeByteArray(endTime);
    dest.writeInt(lockId);
    dest.writeInt(userId);
    dest.writeInt(openTime);
  }

  public byte[] getBeginTime() {
    return beginTime;
  }

  /**
   * Keeps the caller's array itself, with no copy or length check, so later edits to that array
   * show through this object.
   */
  public void setBeginTime(byte[] beginTime) {
    this.beginTime = beginTime;
  }

  public byte[] getEndTime() {
    return endTime;
  }

  public void setEndTime(byte[] endTime) {
    this.endTime = endTime;
  }

  public int getLockId() {
    return lockId;
  }

  public void setLockId(int lockId) {
    this.lockId = lockId;
  }

  public int getUserId() {
    return userId;
  }

  public void setUserId(int userId) {
    this.userId = userId;
  }

  public int getOpenTime() {
    return openTime;
  }

  public void setOpenTime(int openTime) {
    this.openTime = openTime;
  }
}
