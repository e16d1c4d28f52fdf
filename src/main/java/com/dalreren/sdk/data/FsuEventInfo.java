/*
 * Collects event records decoded from 13-byte blocks into a list, keeps count and pos values set
 * by the caller, and parcels the list followed by both ints. Each EventInfo splits a block into a
 * 2-byte user id, a 6-byte time, one byte whose two nibbles hold the type and the lock number, and
 * 4 data bytes kept as hex text. It uses DataFormatUtils, HexUtil and TimeUtils for the
 * conversions.
 */
package com.dalreren.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalreren.sdk.utils.DataFormatUtils;
import com.dalreren.sdk.utils.HexUtil;
import com.dalreren.sdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FsuEventInfo implements Parcelable {
    private List<EventInfo> eventList;
    private int count;
    private int pos;

    public FsuEventInfo() {
        eventList = new ArrayList<>();
    }

    /**
     * An entry is added even when the bytes are null or not 13 long. Such an entry keeps Java
     * defaults: zeros, with a null time and null data.
     */
    public void addEvent(byte[] eventBytes) {
        EventInfo temp = new EventInfo(eventBytes);
        eventList.add(temp);
    }

    /**
     * Reads the list, then count, then pos, matching the order in writeToParcel.
     */
    protected FsuEventInfo(Parcel in) {
        eventList = in.createTypedArrayList(EventInfo.CREATOR);
        count = in.readInt();
        pos = in.readInt();
    }

    public static final Creator<FsuEventInfo> CREATOR = new Creator<FsuEventInfo>() {
        @Override
        public FsuEventInfo createFromParcel(Parcel in) {
            return new FsuEventInfo(in);
        }

        @Override
        public FsuEventInfo[] newArray(int size) {
            return new FsuEventInfo[size];
        }
    };

    public List<EventInfo> getEventList() {
        return eventList;
    }

    public void setEventList(List<EventInfo> eventList) {
        this.eventList = eventList;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(eventList);
        dest.writeInt(count);
        dest.writeInt(pos);
    }

    public static class EventInfo implements Parcelable {
        public int userId;
        public Date time;
        public int type;
        public String data;
        public int lockId;


        /**
         * lockId stays 0; the other fields get 0, the current time and an empty string.
         */
        public EventInfo() {
            this.userId = 0;
            this.time = new Date();
            this.type = 0;
            this.data = "";
        }

        public EventInfo(byte[] eventBytes) {
            // Rejected input returns here, leaving time and data null, unlike the non-null values
            // set by the no-argument constructor.
            if (eventBytes == null || 13 != eventBytes.length) {
                return;
            }

            //用户id
            byte[] userid_bytes = new byte[2];
            System.arraycopy(eventBytes, 0, userid_bytes, 0, 2);
            this.userId = DataFormatUtils.byteArrayToInt(userid_bytes);

            //时间
            byte[] time_bytes = new byte[6];
            System.arraycopy(eventBytes, 2, time_bytes, 0, 6);
            // The six time bytes become 12 hex characters, and TimeUtils.dateFromNotYMDHMS parses
            // that text into the Date.
            this.time = TimeUtils.dateFromNotYMDHMS(HexUtil.encodeHexStr(time_bytes));

            //类型和锁编号
            String secType_bit = DataFormatUtils.byteToBit(eventBytes[8]);
            // Characters 0-3 and 4-7 of the bit string are parsed in base 2, so type and lockId
            // each range from 0 to 15, and byteValue leaves them unchanged.
            this.type = Long.valueOf(secType_bit.substring(0, 4), 2).byteValue();
            this.lockId = Long.valueOf(secType_bit.substring(4, 8), 2).byteValue();

            //数据
            byte[] data_bytes = new byte[4];
            System.arraycopy(eventBytes, 9, data_bytes, 0, 4);
            // The 4 data bytes are kept as 8 hex characters rather than as a number.
            this.data = HexUtil.encodeHexStr(data_bytes);
        }

        protected EventInfo(Parcel in) {
            userId = in.readInt();
            // The Date goes through the serializable path to match writeSerializable, and a null
            // time comes back as null.
            time = (Date) in.readSerializable();
            type = in.readInt();
            data = in.readString();
            lockId = in.readInt();
        }

        public static final Creator<EventInfo> CREATOR = new Creator<EventInfo>() {
            @Override
            public EventInfo createFromParcel(Parcel in) {
                return new EventInfo(in);
            }

            @Override
            public EventInfo[] newArray(int size) {
                return new EventInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(userId);
            dest.writeSerializable(time);
            dest.writeInt(type);
            dest.writeString(data);
            dest.writeInt(lockId);
        }
    }

}
