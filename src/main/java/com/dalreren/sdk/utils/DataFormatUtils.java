/*
 * Converts between ints and byte arrays in two byte orders: the plain methods put the lowest byte
 * first, while the "Over" methods put the highest byte first. It also splits a single byte into
 * its eight bits, most significant bit first.
 */
package com.dalreren.sdk.utils;

public class DataFormatUtils {
    private DataFormatUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}
    /**
     * Walks from the last byte to the first, shifting earlier results up, so res[0] ends up as the
     * lowest byte. For example, {0x34, 0x12} gives 0x1234. With more than four bytes, the bytes at
     * the end are shifted out and only res[0..3] remain.
     */
    public static int byteArrayToInt(byte[] res) {
        // 一个byte数据左移24,16,8位再连接，得到一个int数据
        int result = 0;
        for (int i = res.length - 1; i >= 0; i--)
            result = (result << 8 ) | (res[i] & 0xff);
        return result;
    }
    /**
     * Low byte first: intToByteArray(0x1234, 2) gives {0x34, 0x12}. For len above 4, the extra
     * bytes come from a shifted int, whose shift count wraps modulo 32, so they repeat low bytes.
     */
    public static byte[] intToByteArray(int value, int len) {
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = (byte) ((value >> 8 * i) & 0xFF);
        }
        return result;
    }

    /**
     * High byte first: intToByteArrayOver(0x1234, 2) gives {0x12, 0x34}.
     */
    public static byte[] intToByteArrayOver(int value, int len) {
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[len - i - 1] = (byte) ((value >> 8 * i) & 0xFF);
        }
        return result;
    }

    /**
     * Reads len bytes from start, low byte first. The caller must keep start+len within the array.
     * With len 4 and a top byte of 0x80 or more, the result is negative.
     */
    public static int byte2Int(byte[] res,int start,int len) {
        // 一个byte数据左移24,16,8位再连接，得到一个int数据
        int result = 0;
        for (int i = 0; i < len; i++){
            result += (res[i+start] & 0xff) << 8 * i;
        }

        return result;
    }

    /**
     * Reads high byte first. For {0x12, 0x34} with start 0 and len 2: i=2 adds 0x12<<8, i=1 adds
     * 0x34, so the result is 0x1234.
     */
    public static int byte2IntOver(byte[] res,int start,int len) {
        // 一个byte数据左移24,16,8位再连接，得到一个int数据
        int result = 0;
        for (int i = len; i > 0; i--){
            result += (res[len-i+start] & 0xff) << 8 * (i-1);
        }

        return result;
    }
    /**
     * Fills the array from its end, so array[0] is the most significant bit. For example, 0x05
     * gives {0,0,0,0,0,1,0,1}. The arithmetic shift does not affect the result, because only the
     * low bit is read on each pass.
     */
    public static byte[] getBooleanArray(byte b){
        byte[] array = new byte[8];
        for(int i = 7; i >= 0; i--){
            array[i] = (byte)(b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }
    /**
     * The leading "" makes each + a string concatenation rather than a numeric sum of bytes. For
     * example, 0x05 gives "00000101".
     */
    public static String byteToBit(byte b) {
        return ""+(byte)((b >> 7) & 0x1) +
                (byte)((b >> 6) & 0x1) +
                (byte)((b >> 5) & 0x1) +
                (byte)((b >> 4) & 0x1) +
                (byte)((b >> 3) & 0x1) +
                (byte)((b >> 2) & 0x1) +
                (byte)((b >> 1) & 0x1) +
                (byte)((b >> 0) & 0x1);
    }
}
