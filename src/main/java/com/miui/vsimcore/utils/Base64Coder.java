/*
 * Decodes a Base64 string with the platform decoder's default flags.
 */
package com.miui.vsimcore.utils;

import android.util.Base64;

public class Base64Coder {

    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }
}
