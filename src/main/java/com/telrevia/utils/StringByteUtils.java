package com.telrevia.utils;

/**
 * 功能说明：十六进制字符串与字节数组互转
 */
public class StringByteUtils {

    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Two hex digits per byte, upper or lower case; e.g. "0803ff" gives {0x08, 0x03, (byte) 0xFF}.
     * An odd trailing digit is ignored.
     */
    public static byte[] hexStringToBytes(String hexString) {
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Upper case, high nibble first and in array order; e.g. {0x08, (byte) 0xFF} gives "08FF".
     */
    public static String bytesToHexString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = HEX_CHARS[v >>> 4];
            hexChars[i * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }
}
