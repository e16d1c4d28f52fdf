/*
 * Maps one-byte event codes for lock openings and alarms to enum constants and back. A static
 * table keyed by code is filled once at class load and serves fromInt, while toString, toInteger
 * and toByte return the code.
 */
package com.dalreren.sdk.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件类型
 */
public enum  FsuEventType {
    /* 蓝牙开锁 */
    BLE_OPEN((byte) 0x01),
    /* 钥匙开锁 */
    KEY_OPEN((byte) 0x02),
    /* 远程开锁 */
    REMOTE_OPEN((byte) 0x03),
    /* 开门告警 */
    OPEN_WARN((byte) 0x04),
    /* 低温告警 */
    LOW_TEMPERATURE_WARN((byte) 0x05),
    HIGH_TEMPERATURE_WARN((byte) 0x06),
    LOW_BATTERY_WARN((byte) 0x07),
    WATER_LOGGING_WARN((byte) 0x08),
    SHAKE_WARN((byte) 0x09),
    GRADIENTER_WARN((byte) 0x0A);

    private byte nCode;


    private static final Map<Byte, FsuEventType> map = new HashMap<Byte, FsuEventType>();

    private FsuEventType(byte nCode) {
        this.nCode = nCode;
    }


    static {
        for (FsuEventType item : FsuEventType.values()) {
            map.put(item.nCode, item);
        }
    }

    /**
     * Only the low 8 bits of value count, so 0x101 finds BLE_OPEN; codes with no constant, such as
     * 0 or 0x0B, return null.
     */
    public static FsuEventType fromInt(int value) {
        return map.get((byte) value);
    }

    @Override
    public String toString() {
        // Gives the code as decimal text, e.g. GRADIENTER_WARN gives "10".
        return String.valueOf(nCode);
    }
    public int toInteger() {
        return nCode;
    }
    public byte toByte(){
        return nCode;
    }
}
