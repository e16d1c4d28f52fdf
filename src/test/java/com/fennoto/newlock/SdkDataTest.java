/*
 * Checks the bundled SDK's data classes in two ways. Each Parcelable is written and read back
 * through copy, then compared on the fields that matter. Device byte forms are built or parsed and
 * read back through the getters. The SIM parser is private, so it is reached by reflection.
 */
package com.fennoto.newlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalreren.sdk.data.FsuDoInfo;
import com.dalreren.sdk.data.FsuEventInfo;
import com.dalreren.sdk.data.FsuGeneralInfo;
import com.dalreren.sdk.data.FsuGeneralStatus;
import com.dalreren.sdk.data.FsuMotorInfo;
import com.dalreren.sdk.data.FsuReportInfo;
import com.dalreren.sdk.data.FsuRtmpInfo;
import com.dalreren.sdk.data.FsuSimInfo;
import com.dalreren.sdk.data.FsuUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/** The bundled SDK's data classes: parcel round trips and the byte forms the device sends. */
@RunWith(RobolectricTestRunner.class)
public class SdkDataTest {
    private static final Date DAY = new Date(1700000000000L);
    private static final byte[] TIME = {0x24, 0x05, 0x17, 0x09, 0x30, 0x15};

    /**
     * Works for any Parcelable whose Creator is passed in; the parcel is not recycled after use.
     */
    private static <T> T copy(Parcelable source, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        source.writeToParcel(parcel, 0);
        // Rewinding is required because createFromParcel reads from the current position, and
        // after writing that position is at the end of the data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void parcelsKeepEveryField() {
        FsuDoInfo doInfo = new FsuDoInfo();
        doInfo.getFsuDoActionInfoList().add(new FsuDoInfo.FsuDoActionInfo(3, FsuDoInfo.CLOSE));
        assertEquals(FsuDoInfo.CLOSE, copy(doInfo, FsuDoInfo.CREATOR).getFsuDoActionInfoList().get(0).getType());

        FsuGeneralStatus status = new FsuGeneralStatus();
        status.setAi(Collections.singletonList(new byte[]{1, 2, 3, 4}));
        status.setDi(Collections.singletonList((byte) 1));
        status.setTime(DAY);
        FsuGeneralStatus statusCopy = copy(status, FsuGeneralStatus.CREATOR);
        // The string form gives each analog entry a 1-based index and its bytes in hex: {1, 2, 3,
        // 4} becomes "AI1:01020304;".
        assertEquals("AI1:01020304;", statusCopy.getAiString());
        assertEquals(status.getDi(), statusCopy.getDi());
        assertEquals(DAY, statusCopy.getTime());

        FsuReportInfo report = new FsuReportInfo();
        // Arrays.copyOf pads with zeros, so the report is thirteen bytes with TIME in the first
        // six.
        report.addReport(Arrays.copyOf(TIME, 13));
        FsuReportInfo reportCopy = copy(report, FsuReportInfo.CREATOR);
        // The null check comes first because two null times would also pass the equality below.
        assertNotNull(reportCopy.getTime());
        assertEquals(report.getTime(), reportCopy.getTime());

        FsuUserInfo.FsuUserOpenInfo user = new FsuUserInfo.FsuUserOpenInfo(1, "00000001", DAY, DAY, new boolean[8]);
        FsuUserInfo.FsuUserOpenInfo userCopy = copy(user, FsuUserInfo.FsuUserOpenInfo.CREATOR);
        assertEquals(DAY, userCopy.getBegin());
        assertEquals(DAY, userCopy.getEnd());

        FsuGeneralInfo general = new FsuGeneralInfo();
        general.setFsuTime(DAY);
        assertEquals(DAY, copy(general, FsuGeneralInfo.CREATOR).getFsuTime());

        FsuEventInfo events = new FsuEventInfo();
        byte[] event = new byte[13];
        // Here TIME sits at offsets 2 to 7 of a 13-byte event. The time decoded from it must be
        // non-null and must survive the parcel copy.
        System.arraycopy(TIME, 0, event, 2, 6);
        events.addEvent(event);
        Date eventTime = events.getEventList().get(0).time;
        assertNotNull(eventTime);
        assertEquals(eventTime, copy(events, FsuEventInfo.CREATOR).getEventList().get(0).time);
    }

    @Test
    public void deviceBytesDecode() throws Exception {
        FsuMotorInfo.MotorInfo motor = new FsuMotorInfo.MotorInfo();
        motor.setAction(FsuMotorInfo.MOTOR_OPEN);
        motor.setWrite(true);
        motor.setDelaySec(200);
        // 200 and 40000 lie above the signed byte and signed short maxima, 127 and 32767. Getting
        // them back whole shows the byte form does not read them back as signed values of those
        // sizes.
        motor.setKeepTSec(40000);
        FsuMotorInfo.MotorInfo read = new FsuMotorInfo.MotorInfo(motor.toBytes());
        assertEquals(FsuMotorInfo.MOTOR_OPEN, read.getAction());
        assertTrue(read.isWrite());
        assertEquals(200, read.getDelaySec());
        assertEquals(40000, read.getKeepTSec());

        FsuRtmpInfo rtmp = new FsuRtmpInfo();
        // The input is newline-separated with an empty second line, and the third line, "id7", is
        // read as the vid.
        rtmp.fromBytes("ftp://a\n\nid7\n".getBytes());
        assertEquals("id7", rtmp.getVid());
        // Bytes from a fresh FsuRtmpInfo parse back to the vid "id".
        rtmp.fromBytes(new FsuRtmpInfo().toBytes());
        assertEquals("id", rtmp.getVid());

        byte[] sim = new byte[65];
        sim[55] = 80; // sign byte 54 zero: signal power -80
        FsuSimInfo simInfo = new FsuSimInfo();
        // setAccessible(true) is needed before invoke, because the method is declared private.
        Method parse = FsuSimInfo.class.getDeclaredMethod("setSimInfoFromBytes", byte[].class);
        parse.setAccessible(true);
        parse.invoke(simInfo, (Object) sim);
        assertEquals("-80", simInfo.getSignalPower());
    }
}
