package com.miui.vsimcore.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miui.vsimcore.ForegroundAgentService;
import com.qualcomm.uimremoteclient.UimRemoteClientService;

/**
 * Turns the virtual SIM off on Qualcomm from O on, where a receiver's background process may not
 * start the client service itself: the request goes through ForegroundAgentService.
 */
public class AuthQcUIMService {
    private static final String TAG = "VSC-AuthQcUIMService";

    public static void disableVirtualSim(Context context) {
        Intent qcService = new Intent(context, UimRemoteClientService.class);
        qcService.setPackage("com.miui.vsimcore");
        qcService.putExtra("disableVSIM", true);
        Log.i(TAG, "disableVirtualSim");
        ForegroundAgentService.start(context, qcService);
    }
}
