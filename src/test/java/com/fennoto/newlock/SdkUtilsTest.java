/*
 * Round-trips bytes through HexUtil and dates through TimeUtils' BCD byte forms, and checks the
 * inputs each refuses. An odd-length hex string throws, while a month of 13 or a string of only
 * ten digits gives null.
 */
package com.fennoto.newlock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalreren.sdk.utils.HexUtil;
import com.dalreren.sdk.utils.TimeUtils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The bundled SDK's hex and BCD-time conversions, both ways. */
public class SdkUtilsTest {

    @Test
    public void hexEncodesUpperCaseAndDecodesEitherCase() {
        byte[] bytes = {0x0A, (byte) 0xFF, 0x00, 0x7F};
        assertEquals("0AFF007F", HexUtil.encodeHexStr(bytes));
        // The mixed-case input decodes to the same bytes that encoding turns into upper-case hex.
        assertArrayEquals(bytes, HexUtil.decodeHex("0aFf007F".toCharArray()));
        // null encodes to an empty string instead of throwing.
        assertEquals("", HexUtil.encodeHexStr(null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void hexRefusesAnOddLength() {
        HexUtil.decodeHex("ABC".toCharArray());
    }

    @Test
    public void timesGoToBcdBytesAndBack() throws Exception {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-17 09:30:15");
        byte[] full = TimeUtils.dateToBytesYMDHMS(date);
        assertArrayEquals(new byte[]{0x24, 0x05, 0x17, 0x09, 0x30, 0x15}, full);
        // The YMDHM form is the full form without its last (seconds) byte.
        assertArrayEquals(new byte[]{0x24, 0x05, 0x17, 0x09, 0x30}, TimeUtils.dateToBytesYMDHM(date));
        assertEquals(date, TimeUtils.dateFromNotYMDHMS(HexUtil.encodeHexStr(full)));
        // "241317093015" has 13 in the month position, and "2405170930" is two digits short of the
        // full form, so both decode to null.
        assertNull(TimeUtils.dateFromNotYMDHMS("241317093015"));
        assertNull(TimeUtils.dateFromNotYMDHMS("2405170930"));
    }
}
