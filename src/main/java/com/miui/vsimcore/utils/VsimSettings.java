/*
 * Reads and writes string values in the platform System, Secure and Global settings tables through
 * the app's content resolver, and names the keys stored there. A read returns null when the key
 * holds no value. Writing to Secure or Global needs the WRITE_SECURE_SETTINGS permission, and
 * without it the put call throws SecurityException.
 */
package com.miui.vsimcore.utils;

import android.provider.Settings;

import com.miui.vsimcore.base.VsimCoreApp;

public class VsimSettings {
    /**
     * Keys are matched exactly as spelled, including SEETINGS and protocal in the values. Changing
     * a string points at a different settings entry, and the stored value no longer shows up.
     */
    public static final String SEETINGS_KEY_AGREE_PROTOCAL = "android.system.com.miui.virtualsim.agree_protocal_flag";
    public static final String SEETINGS_KEY_AGREE_PROTOCAL_UPLOADED = "android.system.com.miui.virtualsim.agree_protocal_flag_uploaded";
    public static final String SEETINGS_KEY_REVOKE_PROTOCAL = "android.system.com.miui.virtualsim.revoke_protocal_flag";

    /**
     * Differs from SEETINGS_KEY_REVOKE_PROTOCAL only in the mimobile segment, so the two revoke
     * flags are stored and read separately.
     */
    public static final String SEETINGS_KEY_REVOKE_PROTOCAL_MISIM = "android.system.com.miui.mimobile.revoke_protocal_flag";
    public static final String SETTINGS_KEY_IMEI = "android.system.com.miui.virtualsim.imei";
    public static final String SETTINGS_KEY_IMEI_NEW = "com.miui.virtualsim.imei.new";
    public static final String SETTINGS_KEY_IMEI_KEY1 = "virtualsim.key1";
    public static final String SETTINGS_KEY_MAC_ADDRESS = "android.system.com.miui.virtualsim.macaddress";
    public static final String SETTINGS_KEY_MAC_ADDRESS_KEY2 = "virtualsim.key2";
    public static final String SETTINGS_SIMINFOID = "com.miui.virtualsim.siminfoid";
    public static final String SETTINGS_KEY_ENTER_MISIM = "com.miui.mimobile.enter_misim";
    public static final String RESET_OLD_VSIM_STATE = "reset_old_vsim_state";
    public static final String SETTINGS_KEY_SERVER_FLOW = "vsim_server_flow_data";
    private static final String BALANCE_DIFF_PREFIX = "balance_diff_";

    public static String getFromSystemSettings(String key) {
        return Settings.System.getString(VsimCoreApp.getInstance().getContentResolver(), key);
    }

    public static String getFromSecureSettings(String key) {
        return Settings.Secure.getString(VsimCoreApp.getInstance().getContentResolver(), key);
    }

    public static String getFromGlobalSettings(String key) {
        return Settings.Global.getString(VsimCoreApp.getInstance().getContentResolver(), key);
    }

    /**
     * Settings hold only strings, so callers keeping flags or numbers here must convert them in
     * both directions.
     */
    public static void saveToSecureSettings(String key, String value) {
        Settings.Secure.putString(VsimCoreApp.getInstance().getContentResolver(), key, value);
    }

    public static void saveToGlobalSettings(String key, String value) {
        Settings.Global.putString(VsimCoreApp.getInstance().getContentResolver(), key, value);
    }
}
