package com.miui.vsimcore.utils;

public class Utils {

    /**
     * From hexString to bytes.
     *
     * @param s input hex String
     * @return bytes array
     */
    public static byte[] hexStringToBytes(String s) {
        // Input length must be even. "0aff" gives {0x0a, (byte) 0xff}.
        byte bytes[] = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2) {
            bytes[i / 2] = (byte) Integer.parseInt(s.substring(i, i + 2), 16);
        }
        return bytes;
    }

    /**
     * From dec String to bytes.
     *
     * @param s input dec string
     * @return bytes array
     */
    public static byte[] decStringToBytes(String s) {
        byte bytes[] = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2) {
            // Each pair of decimal digits becomes one byte, so "1299" gives {12, 99}. Values over
            // 127 wrap when cast.
            bytes[i / 2] = (byte) Integer.parseInt(s.substring(i, i + 2), 10);
        }
        return bytes;
    }

    /**
     * From bytes to hex string.
     *
     * @param bytes btyes array
     * @return hex string
     */
    public static String bytesToHexString(byte[] bytes) {
        return bytesToHexString(bytes, 0);
    }

    /**
     * From bytes to hex string.
     *
     * @param bytes btyes array
     * @return hex string
     */
    public static String bytesToHexString(byte[] bytes, int offset) {
        // Converts from offset to the end of the array.
        return bytesToHexString(bytes, offset, bytes.length);
    }

    public static String bytesToHexString(byte[] bytes, int start, int end) {
        // end is exclusive. A reversed span, or an end past the array, returns null instead of
        // throwing.
        if (start > end || end > bytes.length) {
            return null;
        }
        StringBuilder ret = new StringBuilder();
        for (int i = start; i < end; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                ret.append('0');
            }
            ret.append(hex);
        }
        return ret.toString();
    }
}
