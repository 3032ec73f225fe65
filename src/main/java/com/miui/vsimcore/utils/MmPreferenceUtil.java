/*
 * Keeps app key-value data in one private preferences file, opened through the application
 * instance on every call. Each writer edits a single entry and commits synchronously, so the value
 * is persisted when the method returns. getFid and putFid tie the fid entry to KEY_FID.
 */
package com.miui.vsimcore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.vsimcore.base.VsimCoreApp;

public class MmPreferenceUtil {
    private static final String TAG = "VSC-" + MmPreferenceUtil.class.getSimpleName();

    static final String FILENAME_MiMOBILE_PREFERENCE = "com.miui.vsimcore.preference";

    static final String KEY_FID = "key_fid";

    /**
     * MODE_MULTI_PROCESS asks the platform to reload the file when another process has changed it
     * since it was last loaded.
     */
    public static SharedPreferences getMiMobileSharePreferences() {
        return VsimCoreApp.getInstance().getSharedPreferences(FILENAME_MiMOBILE_PREFERENCE,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public static void putString(String key, String value) {
        MmPreferenceUtil.getMiMobileSharePreferences().edit().putString(key, value)
                .commit();
    }

    public static String getString(String key, String defValue) {
        return MmPreferenceUtil.getMiMobileSharePreferences().getString(key,
                defValue);
    }

    public static void putBoolean(String key, boolean value) {
        MmPreferenceUtil.getMiMobileSharePreferences().edit()
                .putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return MmPreferenceUtil.getMiMobileSharePreferences().getBoolean(key,
                defValue);
    }

    public static void putLong(String key, long value) {
        MmPreferenceUtil.getMiMobileSharePreferences().edit()
                .putLong(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return MmPreferenceUtil.getMiMobileSharePreferences().getLong(key,
                defValue);
    }

    public static void remove(String key) {
        MmPreferenceUtil.getMiMobileSharePreferences().edit().remove(key)
                .commit();
    }

    /**
     * Removes every key in this file, the fid included.
     */
    public static void clearAll() {
        MmPreferenceUtil.getMiMobileSharePreferences().edit().clear().commit();
    }

    public static String getFid() {
        // Gives "" when no fid has been stored yet.
        return getString(KEY_FID, "");
    }

    public static void putFid(String fid) {
        putString(KEY_FID, fid);
    }
}
