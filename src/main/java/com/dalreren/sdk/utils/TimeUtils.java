package com.dalreren.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates in the FSU protocol: BCD bytes yyMMddHHmm(ss), local time.
 */
public class TimeUtils {
    private TimeUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /** 6 BCD bytes yyMMddHHmmss. */
    public static byte[] dateToBytesYMDHMS(Date date) {
        return HexUtil.decodeHex(new SimpleDateFormat("yyMMddHHmmss").format(date).toCharArray());
    }

    /** 5 BCD bytes yyMMddHHmm: the seconds are dropped. */
    public static byte[] dateToBytesYMDHM(Date date) {
        return HexUtil.decodeHex(new SimpleDateFormat("yyMMddHHmm").format(date).toCharArray());
    }

    /** 12 hex chars yyMMddHHmmss (no separators) to a date; null when they are not one. */
    public static Date dateFromNotYMDHMS(String hex) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        format.setLenient(false);
        try {
            return hex == null || hex.length() != 12 ? null : format.parse(hex);
        } catch (ParseException e) {
            return null;
        }
    }
}
