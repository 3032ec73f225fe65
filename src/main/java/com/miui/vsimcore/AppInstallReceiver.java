/*
 * Watches package broadcasts for two packages and turns the virtual SIM off when the app that owns
 * it goes away. For com.miui.virtualsim, teardown runs on full removal, on data clear, or after a
 * user-disabled app is re-enabled, but only if virtual SIM is on in settings and not held by a
 * third-party app. For com.xiaomi.mimobile.cloudsim, teardown runs on removal or data clear, but
 * only when CommonUtil reports the SIM as held by a third-party app. Both branches share one
 * three-way teardown: closeMTKService, AuthQcUIMService.disableVirtualSim on O or later, or
 * starting UimRemoteClientService with a disableVSIM extra.
 */
package com.miui.vsimcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MiuiSettings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.miui.vsimcore.base.VsimCoreApp;
import com.miui.vsimcore.service.AuthQcUIMService;
import com.miui.vsimcore.utils.CommonUtil;
import com.miui.vsimcore.utils.VersionManager;
import com.qualcomm.uimremoteclient.UimRemoteClientService;

import vsim.adaptor.client.vsimmain;

public class AppInstallReceiver extends BroadcastReceiver {
    private static final String TAG = "VSC-AppInstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry a package: URI, so its scheme-specific part is the affected
        // package name; an intent with no data would throw a NullPointerException here.
        Uri uri = intent.getData();
        String packageName = uri.getSchemeSpecificPart();
        Log.i(TAG, "action: " + intent.getAction() + ", packageName: " + packageName);
        if ("com.miui.virtualsim".equals(packageName)) {
            // Set only when the re-enable below happens, so that a PACKAGE_CHANGED broadcast
            // reaches the teardown step only in that case.
            boolean statHasChanged = false;
            // a user-disabled virtual sim app is reset to its default enabled state
            if (intent.getAction().equals(android.content.Intent.ACTION_PACKAGE_CHANGED)) {
                PackageManager packageManager = context.getPackageManager();
                int vsimState = packageManager.getApplicationEnabledSetting(packageName);
                if (vsimState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                    packageManager.setApplicationEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
                    statHasChanged = true;
                }
            }
            // Plain PACKAGE_CHANGED events where the app was not user-disabled fall through
            // without any teardown.
            if (intent.getAction().equals(android.content.Intent.ACTION_PACKAGE_FULLY_REMOVED)
                    || intent.getAction().equals(android.content.Intent.ACTION_PACKAGE_DATA_CLEARED)
                    || statHasChanged) {
                if (MiuiSettings.VirtualSim.isVirtualSimEnabled(VsimCoreApp.getInstance())
                        && !CommonUtil.isVirtualSimInThirdApp()) {
                    TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    try {
                        // Both calls are made by name through reflection, so a missing method or a
                        // refused permission ends up in the catch; the error is logged and the
                        // teardown below still runs.
                        Boolean dataEnabled =
                                (Boolean) mTelephonyManager.getClass().getMethod("getDataEnabled").invoke(mTelephonyManager);
                        if (dataEnabled) {
                            mTelephonyManager.getClass().getMethod("setDataEnabled", new Class[] {boolean.class}).invoke(mTelephonyManager,
                                    false);
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "failed to disable data", e);
                    }
                    // The vendor check comes first, and only then the OS version, so the
                    // O-or-later path is never taken when isHardWareVendorMediaTek() is true.
                    if (CommonUtil.isHardWareVendorMediaTek()) {
                        closeMTKService(VsimCoreApp.getInstance());
                    } else if (VersionManager.isOorLater()) {
                        AuthQcUIMService.disableVirtualSim(VsimCoreApp.getInstance());
                    } else {
                        // On releases before O, the disable request goes to UimRemoteClientService
                        // as an explicit intent with disableVSIM set to true.
                        Intent qcService = new Intent(VsimCoreApp.getInstance(), UimRemoteClientService.class);
                        qcService.setPackage("com.miui.vsimcore");
                        qcService.putExtra("disableVSIM", true);
                        VsimCoreApp.getInstance().startService(qcService);
                    }
                }
            }
        } else if ("com.xiaomi.mimobile.cloudsim".equals(packageName)) {
            // This branch has no PACKAGE_CHANGED handling, so disabling this app does not trigger
            // teardown.
            if (intent.getAction().equals(android.content.Intent.ACTION_PACKAGE_FULLY_REMOVED)
                    || intent.getAction().equals(android.content.Intent.ACTION_PACKAGE_DATA_CLEARED)) {
                // This is the opposite of the third-party check in the first branch, so for any
                // one broadcast only one of the two packages can cause teardown.
                if (CommonUtil.isVirtualSimInThirdApp()) {
                    if (CommonUtil.isHardWareVendorMediaTek()) {
                        closeMTKService(VsimCoreApp.getInstance());
                    } else if (VersionManager.isOorLater()) {
                        AuthQcUIMService.disableVirtualSim(VsimCoreApp.getInstance());
                    } else {
                        Intent qcService = new Intent(VsimCoreApp.getInstance(), UimRemoteClientService.class);
                        qcService.setPackage("com.miui.vsimcore");
                        qcService.putExtra("disableVSIM", true);
                        VsimCoreApp.getInstance().startService(qcService);
                    }
                }
            }
        }
    }

    /**
     * The result of processVSIM is only logged, so the stored IMSI, ICCID, SIM type and network
     * type settings are cleared even when the disable call fails.
     */
    private void closeMTKService(Context context) {
        int ret = vsimmain.processVSIM(0, MiuiSettings.VirtualSim.getVirtualSimSlotId(context));
        Log.i(TAG, "disable vsim result is " + ret);
        MiuiSettings.VirtualSim.setVirtualSimImsi(context, "");
        MiuiSettings.VirtualSim.setVirtualSimIccId(context, "");
        MiuiSettings.VirtualSim.setVirtualSimType(context, 0);
        MiuiSettings.VirtualSim.setSupportNetworkType(context, "");
    }
}
