/*
 * Native entry point that hands a raw APDU to VsimMTKService.processApdu and returns its reply
 * unchanged.
 */
package com.miui.vsimcore.jni;

import android.util.Log;

import com.miui.vsimcore.service.VsimMTKService;

public class JNIMTKCallJava {
    private static final String TAG = "VSC-JNIMTKCallJava";

    public static byte[] processApdu(byte[] apdu) {
        Log.i(TAG, "authUsim apdu" + apdu);
        return VsimMTKService.processApdu(apdu);
    }
}
