/*
 * Computes lowercase hex MD5 digests of a file, a string or a byte array, and a hex SHA-1 of a
 * string. All MD5 work goes through one shared MessageDigest created once in the static block.
 * Each use holds LOCK across update and digest, and digest() also resets the instance, so every
 * call starts from a clean state. Results go through bufferToHex at two characters per byte, so a
 * 16-byte MD5 becomes 32 characters. SHA-1 builds its own fresh instance for each call and takes
 * no lock.
 */
package com.miui.vsimcore.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5计算
 */
public class MD5FileUtil {
    private static final String TAG = "VS-" + MD5FileUtil.class.getSimpleName();

    private static final Object LOCK = new Object();

    /**
     * Lookup table indexed by a nibble value from 0 to 15.
     */
    protected static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    protected static MessageDigest messagedigest = null;

    static {
        try {
            messagedigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }
    }

    public MD5FileUtil() {
    }

    /**
     * Returns "" when the file does not exist and null when opening or mapping throws. The exists
     * check runs outside the lock, so a file removed in between reaches the null path instead.
     */
    public static String getFileMD5String(File file) {
        FileInputStream in = null;
        FileChannel ch = null;
        if (!file.exists()) {
            return "";
        }
        synchronized (LOCK) {
            try {
                in = new FileInputStream(file);
                ch = in.getChannel();
                // Maps the whole file read-only, from offset 0 to file.length(), so the digest
                // gets the entire content in a single update.
                MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0,
                        file.length());
                messagedigest.update(byteBuffer);
                return bufferToHex(messagedigest.digest());
            } catch (FileNotFoundException e) {
                Log.w(TAG, e);
            } catch (IOException e) {
                Log.w(TAG, e);
            } finally {
                // Runs after the return at the digest step too, so the channel and then the stream
                // are closed on every path.
                IOUtils.closeQuietley(ch);
                IOUtils.closeQuietley(in);
            }
        }
        return null;
    }

    /**
     * Null or empty input gives null rather than the digest of no bytes. getBytes uses the
     * platform default charset, so the same text can hash differently where that charset differs.
     */
    public static String getMD5String(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        return getMD5String(s.getBytes());
    }

    public static String getMD5String(byte[] bytes) {
        // The shared digest takes the same LOCK as getFileMD5String.
        synchronized (LOCK) {
            messagedigest.update(bytes);
            return bufferToHex(messagedigest.digest());
        }
    }

    public static String SHA1(String decript) {
        try {
            MessageDigest digest = MessageDigest
                    .getInstance("SHA-1");
            digest.update(decript.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // 字节数组转换为 十六进制 数
            for (int i = 0; i < messageDigest.length; i++) {
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                // Integer.toHexString drops a leading zero, so byte 0x0F yields "f" and the
                // padding turns it into "0f". This keeps the result at 40 characters for the
                // 20-byte digest.
                if (shaHex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(shaHex);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when SHA-1 is unavailable.
        return "";
    }

    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    /**
     * m is the start index and n is a count, not an end index. k = m + n is the exclusive end, and
     * the buffer is presized to 2 * n characters.
     */
    private static String bufferToHex(byte bytes[], int m, int n) {
        StringBuffer stringbuffer = new StringBuffer(2 * n);
        int k = m + n;
        for (int l = m; l < k; l++) {
            appendHexPair(bytes[l], stringbuffer);
        }
        return stringbuffer.toString();
    }

    private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
        // Masking before the shift undoes sign extension. For byte 0xA3 (-93), (0xA3 & 0xF0) >> 4
        // = 10 gives 'a' and 0xA3 & 0xF = 3 gives '3', so the pair is "a3".
        char c0 = hexDigits[(bt & 0xf0) >> 4];
        char c1 = hexDigits[bt & 0xf];
        stringbuffer.append(c0);
        stringbuffer.append(c1);
    }


}
