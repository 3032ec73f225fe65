/*
 * Handles the device-provisioning-complete broadcast. It first wakes com.miui.virtualsim with a
 * launch broadcast. Then, if MmPreferenceUtil holds no fid yet, it starts CommonUtil.initFid on a
 * new thread so that onReceive returns quickly.
 */
package com.miui.vsimcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.miui.vsimcore.utils.CommonUtil;
import com.miui.vsimcore.utils.MmPreferenceUtil;

public class ProvisionCompleteReceiver extends BroadcastReceiver {
    private final String TAG = "VSC-ProvisionCompleteReceiver";
    private static final String PROVISION_COMPLETE_BROADCAST = "android.provision.action.PROVISION_COMPLETE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: ");
        if (PROVISION_COMPLETE_BROADCAST.equals(intent.getAction())) {
            notifyVirtualSim(context);
            if (TextUtils.isEmpty(MmPreferenceUtil.getFid())) {
                // The thread is fire-and-forget: nothing waits for it, and a second broadcast that
                // arrives before the fid is saved starts another one.
                new Thread(() -> {
                    CommonUtil.initFid();
                }).start();
            }
        }
    }

    private void notifyVirtualSim(Context context) {
        // send broadcast to launch virtualSim
        String launchType = "type_provision_complete";
        String launchChannel = "virtualsim_channel_provision";
        Intent launchIntent = new Intent("com.miui.virtualsim.action.LAUNCH_RECEIVER");
        launchIntent.setPackage("com.miui.virtualsim");
        launchIntent.putExtra("extra_launch_type", launchType);
        launchIntent.putExtra("extra_launch_channel", launchChannel);
        // By default, broadcasts skip apps that were never launched or were force-stopped; this
        // flag lets the launch reach the target app even then.
        launchIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(launchIntent);
    }
}
