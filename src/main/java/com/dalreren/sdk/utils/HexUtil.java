package com.dalreren.sdk.utils;

public class HexUtil {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Two upper-case hex chars per byte, no separator; "" for null.
     */
    public static String encodeHexStr(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Pairs of hex chars, either case, to bytes: "0A1B" gives {0x0A, 0x1B}. An odd length is an error.
     */
    public static byte[] decodeHex(char[] data) {
        if ((data.length & 1) != 0) {
            throw new IllegalArgumentException("odd number of hex chars");
        }
        byte[] out = new byte[data.length / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(data[2 * i], 16);
            int lo = Character.digit(data[2 * i + 1], 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("not a hex char at " + 2 * i);
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }
}
