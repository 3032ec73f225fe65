/*
 * Calls TelephonyManager.setPreferredNetworkType(subId, networkType) by reflection on the instance
 * returned by the static getDefault method. It returns false when the class or the instance cannot
 * be obtained, and otherwise returns the method's Boolean result.
 */
package com.miui.vsimcore.utils.reflection;

import android.telephony.TelephonyManager;
import android.util.Log;

public class TelephonyManagerCompat {

    private static final String TAG = "VSC-TelMgrCompat";

    public static boolean setPreferredNetworkType(int subid, int networkType) {
        Class clazzTelephonyManager = ReflectionUtils.loadClassNoThrow(TelephonyManager.class.getClassLoader(),
                "android.telephony.TelephonyManager");
        if (clazzTelephonyManager != null) {
            TelephonyManager telephonyManager = (TelephonyManager) ReflectionUtils.callStaticMethod(clazzTelephonyManager, "getDefault");
            if (telephonyManager != null) {
                Log.i(TAG, "setPreferredNetworkType, subId:" + subid + ", networkType:" + networkType);
                return (Boolean) ReflectionUtils.callPrivateMethod(telephonyManager, "setPreferredNetworkType", subid, networkType);
            }
        }
        return false;
    }
}
