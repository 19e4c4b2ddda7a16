/*
 * Converts between byte arrays, hex text and 32-bit ints. The helpers share no state, and the int
 * readers take four bytes from the given offset in big-endian or little-endian order.
 */
package com.syvitro.soeghtool;

public class ByteDataUtils {
    /**
     * Returns lowercase hex with two digits per byte, or null for a null or empty array. Masking
     * with 0xFF turns byte -1 into ff, and 0x0A is padded to 0a.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            String hv = Integer.toHexString(src[i] & 0xFF);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Parses each pair of characters as one hex byte, so "1aFF" gives {0x1A, -1}. An odd last
     * character is dropped.
     */
    public static byte[] getHexBytes(String message) {
        int m = 0;
        int byte_len = message.length() / 2; // 每两个字符描述一个字节
        char[] mChar = message.toCharArray();
        String[] tmp = new String[byte_len];
        byte[] ret = new byte[byte_len];
        for (int i = 0; i < byte_len; i++) {
            m = i * 2 + 1;
            tmp[i] = "" + mChar[i * 2] + mChar[m];
            ret[i] = (byte) Integer.parseInt(tmp[i], 16);
        }
        return ret;
    }

    /**
     * For {1,2,3,4} at offset 0 this gives 0x01020304, and bytesToIntLSB below gives 0x04030201.
     */
    public static int bytesToIntMSB(byte[] src, int offset) {
        return (src[offset] & 0xFF) << 24
                | (src[offset+1] & 0xFF) << 16
                | (src[offset+2] & 0xFF) << 8
                | (src[offset+3] & 0xFF);
    }

    public static int bytesToIntLSB(byte[] src, int offset) {
        return (src[offset+3] & 0xFF) << 24
            | (src[offset+2] & 0xFF) << 16
            | (src[offset+1] & 0xFF) << 8
            | (src[offset] & 0xFF);
    }
}
