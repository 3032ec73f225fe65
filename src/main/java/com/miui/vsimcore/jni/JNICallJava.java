package com.miui.vsimcore.jni;

import android.util.Log;

import com.miui.vsimcore.service.VsimOnchipService;

public class JNICallJava {
    private static final String TAG = "VSC-JNICallJava";

    /**
     * Called from native code; passes the argument bytes unchanged to VsimOnchipService and
     * returns its reply.
     */
    public static byte[] authUsim(byte[] authArgs) {
        Log.i(TAG, "authUsim" );
        return VsimOnchipService.authUsim(authArgs);
    }

    /**
     * Called from native code; passes the request to VsimOnchipService and returns its reply.
     */
    public static byte[] getCardData(String action) {
        Log.i(TAG, "getCardData");
        return VsimOnchipService.getCardData(action);
    }
}
