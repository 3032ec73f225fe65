/*
 * Static helpers for system state used by the virtual SIM core: package checks, a reflective
 * mobile-data toggle, per-UID traffic rows parsed from a stats file, Global and Secure settings
 * keys that track virtual and cloud SIM status, build and device identity, traffic size
 * formatting, and device codename checks. Most methods take their context from
 * VsimCoreApp.getInstance() rather than from a parameter. Device identity flows from getIMEIMD5
 * into getIMEI, where isNewDevice chooses between stored settings and getCurrentImei.
 * getCurrentImei falls back from the telephony device id to the vsimcore modem provider through
 * getImeiByVSCore and getCardInfo. Static fields cache the IMEI, its hash, the app version name
 * and the system incremental version for the life of the process.
 */
package com.miui.vsimcore.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.android.id.IdentifierManager;
import com.android.internal.util.ProcFileReader;
import com.miui.vsimcore.R;
import com.miui.vsimcore.base.VsimCoreApp;
import com.xiaomi.security.devicecredential.SecurityDeviceCredentialAbility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import miui.io.IoUtils;
import miui.os.Build;
import miui.util.Network;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {

    private final static String TAG = "VSC-CommonUtil";
    /**
     * Process-wide cache for getCurrentImei; it is set only to a non-empty value, so an
     * unavailable IMEI is looked up again on each call.
     */
    private static String CURRENT_IMEI;
    /**
     * Cache for getIMEIMD5; it stays empty or null until the hash of a real IMEI has been
     * computed.
     */
    private static String CURRENT_IMEIMD5;

    public static boolean isVirtualSimInstalled(Context context) {
        return isInstalled(context, "com.miui.virtualsim");
    }

    /**
     * Empty or null names return false without asking PackageManager. GET_UNINSTALLED_PACKAGES
     * makes a package removed with its data kept still count as installed. Only
     * NameNotFoundException is caught, so other failures propagate to the caller.
     */
    public static boolean isInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Looks up TelephonyManager.setDataEnabled(boolean) by reflection and invokes it on the app's
     * telephony service. Any failure, whether a missing method or an exception thrown inside the
     * call, is only logged, so callers cannot tell whether the data state changed.
     */
    public static void setDataEnabled(boolean enabled) {
        Log.i(TAG, "setDataEnabled " + enabled);
        TelephonyManager tm = (TelephonyManager)VsimCoreApp.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?>[] parameterTypes = {Boolean.TYPE};
            Method mSetMobileDataState = tm.getClass().getMethod("setDataEnabled",
                    parameterTypes);
            mSetMobileDataState.invoke(tm, enabled);
        } catch(Exception e) {
            Log.i(TAG, "failed to setMobileDataState", e);
        }
    }

    /**
     * Parses only the first line of the file as a decimal long, e.g. a file holding "12345"
     * returns 12345. An empty path, a missing or unreadable file, an empty file (readLine gives
     * null) and non-numeric text such as " 12" all give 0, so a failure looks the same as a real
     * zero reading.
     */
    public static long readLongFromFile(String filePath) {
        long ret = 0;
        if (TextUtils.isEmpty(filePath))
            return ret;

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(filePath, "r");
            ret = Long.valueOf(raf.readLine()).longValue();
        } catch (Exception e) {
            ret = 0;
            Log.w(TAG, "readLongFromFile -> Exception: " + e.toString());
        } finally {
            if (null != raf) {
                try {
                    raf.close();
                } catch (IOException e) {
                    Log.w(TAG, "readLongFromFile -> close IO, IOException: "
                            + e.toString());
                }
            }
        }

        return ret;
    }

    /**
     * Reads a whitespace-separated table whose first line is a header and whose rows start with a
     * running index. Every row owned by uid is rebuilt as one space-joined string of nine fields:
     * idx, interface, decoded tag, owner uid, acct_tag, rx bytes, rx packets, tx bytes and tx
     * packets.
     */
    public static ArrayList<String> readUidFlow(int uid, String xtSockStat) {
        ArrayList<String> stringList = new ArrayList<String>();

        ProcFileReader reader = null;
        // Rows must be numbered 2, 3, 4 and so on; starting at 1 makes the first data row expect
        // idx 2.
        int lastIdx = 1;
        try {
            reader = new ProcFileReader(new FileInputStream(xtSockStat));

            // skip first line to get into earnest
            reader.finishLine();

            while (reader.hasMoreData()) {
                int idx = reader.nextInt();
                // A gap or repeat in the index means the reader is out of step with the rows, so
                // parsing stops and the rows matched so far are returned.
                if (idx != lastIdx + 1) {
                    Log.e(TAG, "inconsistent idx=" + idx + " after lastIdx=" + lastIdx);
                    return stringList;
                }
                lastIdx = idx;

                final String ifname = reader.nextString();
                final int tag = kernelToTag(reader.nextString());
                final int ownerUid = reader.nextInt();
                // Columns after the owner uid are read only for matching rows; for other rows,
                // finishLine below skips the rest of the line.
                if (ownerUid == uid) {
                    final int acct_tag = reader.nextInt();
                    final long rx_bytes = reader.nextLong();
                    final long rx_packets = reader.nextLong();
                    final long tx_bytes = reader.nextLong();
                    final long tx_packets = reader.nextLong();

                    String rxtx = "" + idx + " " + ifname + " " + tag + " "
                            + ownerUid + " " + acct_tag + " " + rx_bytes + " "
                            + rx_packets + " " + tx_bytes + " " + tx_packets;
                    stringList.add(rxtx);
                }

                reader.finishLine();
            }
        } catch (Exception e) {
            // Any parse or I/O error, including a missing file, ends the scan; the partial list is
            // still returned, never null.
            Log.w(TAG, "problem parsing idx " + lastIdx, e);
        } finally {
            IoUtils.closeQuietly(reader);
        }

        return stringList;
    }

    /**
     * Drops the last eight characters (the low 32 bits of a hex tag) and decodes the rest with
     * Long.decode, which honours a 0x prefix. E.g. "0x0000000500000000" has 18 characters, keeps
     * "0x00000005" and returns 5. Strings of ten characters or fewer, such as "0x0", give 0.
     */
    public static int kernelToTag(String string) {
        int length = string.length();
        if (length > 10) {
            return Long.decode(string.substring(0, length - 8)).intValue();
        } else {
            return 0;
        }
    }

    /**
     * True only when the system virtual SIM switch is on and some app name is stored under
     * third_virtualsim_appname; the value of that name is not checked.
     */
    public static boolean isVirtualSimInThirdApp() {
        final boolean isOpen = MiuiSettings.VirtualSim.isVirtualSimEnabled(VsimCoreApp.getInstance());
        final String vsimAppName = getThirdVsimAppName();
        return isOpen && !TextUtils.isEmpty(vsimAppName);
    }

    /**
     * The cloud SIM counts as enabled whenever any IMSI is stored in this global key;
     * clearVirtualSimSettingStatus writes "" to turn it off.
     */
    public static boolean isCloudSimEnabled() {
        String imsi = Settings.Global.getString(VsimCoreApp.getInstance()
                .getContentResolver(), "cloudsim_sim_imsi");
        return !TextUtils.isEmpty(imsi);
    }

    /**
     * Needs both a stored cloud SIM IMSI and the exact app name virtualsimcloudsim; unlike
     * isVirtualSimInThirdApp it does not look at the virtual SIM switch.
     */
    public static boolean isCloudSimInThirdApp() {
        final String vsimAppName = getThirdVsimAppName();
        return isCloudSimEnabled() && !TextUtils.isEmpty(vsimAppName)
                && "virtualsimcloudsim".equals(vsimAppName);
    }

    /**
     * Pairs with isCloudSimEnabled; writing an empty string makes that check return false.
     */
    public static void setCloudSimImsi(String value) {
        Settings.Global.putString(VsimCoreApp.getInstance()
                .getContentResolver(), "cloudsim_sim_imsi", value);
    }

    /**
     * Gives null when the key was never written; callers test the result with TextUtils.isEmpty.
     */
    public static String getThirdVsimAppName() {
        return Settings.Global.getString(VsimCoreApp.getInstance()
                .getContentResolver(), "third_virtualsim_appname");
    }

    public static void setThirdVsimAppName(String value) {
        Settings.Global.putString(VsimCoreApp.getInstance().getContentResolver(),
                "third_virtualsim_appname", value);
    }

    /**
     * Builds the three shared statistics fields. A value can be null, e.g. the app version after a
     * failed package lookup in getVersionName.
     */
    public static HashMap<String, String> buildEnableStatParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("model", getModel());
        params.put("appVersion", getVersionName(VsimCoreApp.getInstance()));
        params.put("miuiVersion", getMiuiVersion());

        return params;
    }

    /**
     * Starts from Build.MODEL and adds a variant suffix for a few models whose variants share one
     * model string, telling them apart by the modem property or the device codename. E.g. "MI MAX"
     * on a device where isB3Pro matches becomes "MI MAX Pro". An unlisted model, or a listed one
     * whose variant check fails, is returned unchanged.
     */
    public static String getModel() {
        String model = Build.MODEL;
        if ("MI 4LTE".equals(model)) {
            if (CommonUtil.isX4_LTE_CMCC()) {
                model = "MI 4LTE-CMCC";
            } else if (CommonUtil.isX4_LTE_CU()) {
                model = "MI 4LTE-CU";
            } else if (CommonUtil.isX4_LTE_CT()) {
                model = "MI 4LTE-CT";
            }
        } else if ("MI NOTE LTE".equals(model)) {
            if (CommonUtil.isX5LteAll())
                model = "MI NOTE LTE-ALL";
        } else if ("MI NOTE Pro".equals(model)) {
            if (CommonUtil.isX7LteAll())
                model = "MI NOTE Pro-ALL";
        } else if ("MI MAX".equals(model)) {
            if (CommonUtil.isB3Pro())
                model = "MI MAX Pro";
        } else if ("Redmi Note 3".equals(model)) {
            if (CommonUtil.isH3A())
                model = "Redmi Note 3-ALL";
        } else if ("Redmi Note 4X".equals(model)) {
            if (CommonUtil.isC6())
                model = "Redmi Note 4X-QC";
            else if (CommonUtil.isB6L())
                model = "Redmi Note 4X-MTK";
        }
        return model;
    }

    /**
     * Kept once a non-empty version name has been read.
     */
    private static String sAppVersionName;

    /**
     * Returns the cached name when one is set; otherwise it asks PackageManager about this app's
     * own package. If the lookup fails or versionName is null, null is returned and the next call
     * tries again. The context argument is not used once the cache is filled.
     */
    public static String getVersionName(Context context) {
        if (!TextUtils.isEmpty(sAppVersionName)) {
            return sAppVersionName;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                sAppVersionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sAppVersionName;
    }

    private static String sMiuiVersion;

    /**
     * Reads Build.VERSION.INCREMENTAL once and keeps it; an empty value is read again on each
     * call.
     */
    public static String getMiuiVersion() {
        if (TextUtils.isEmpty(sMiuiVersion)) {
            sMiuiVersion = android.os.Build.VERSION.INCREMENTAL;
        }
        return sMiuiVersion;
    }

    /**
     * Calls the provider method notifyFinishBooting on the cloudsim provider authority, passing
     * the package name in the "action" extra. A missing provider or any exception from the call is
     * logged and swallowed.
     */
    public static void notifyThirdApp(String pkgName) {
        Log.i(TAG, "call provider method: notifyThirdApp, action: " + pkgName);
        try {
            ContentResolver contentResolver =
                    VsimCoreApp.getInstance().getContentResolver();
            Uri uri = Uri.parse("content://com.xiaomi.mimobile.cloudsim.provider");
            Bundle extra = new Bundle();
            extra.putString("action", pkgName);
            contentResolver.call(uri, "notifyFinishBooting", null, extra);
        } catch (Exception e) {
            Log.e(TAG, "notifyFinishBooting:", e);
        }
    }

    /**
     * Resets the virtual SIM settings to status 2, type 0 and empty IMSI, ICCID and network type.
     * It also empties the third app name and the cloud SIM IMSI, so isVirtualSimInThirdApp,
     * isCloudSimEnabled and isCloudSimInThirdApp all return false afterwards.
     */
    public static void clearVirtualSimSettingStatus() {
        MiuiSettings.VirtualSim.setVirtualSimStatus(VsimCoreApp.getInstance(), 2);
        MiuiSettings.VirtualSim.setVirtualSimImsi(VsimCoreApp.getInstance(), "");
        MiuiSettings.VirtualSim.setVirtualSimIccId(VsimCoreApp.getInstance(), "");
        MiuiSettings.VirtualSim.setVirtualSimType(VsimCoreApp.getInstance(), 0);
        MiuiSettings.VirtualSim.setSupportNetworkType(VsimCoreApp.getInstance(), "");
        setThirdVsimAppName("");
        setCloudSimImsi("");
        Log.i(TAG, "clearVirtualSimSettingStatus");
    }

    /**
     * Publishes usage figures as one JSON string under the secure setting vsim_server_flow_data,
     * shaped {"data":{"notiInfo":{...},"assistInfo":{...}}}. The notification keys carry localized
     * text with sizes from formatTrafficSizeToString, while the assist entries carry the raw byte
     * counts. Both blocks repeat the same action, and each call also runs getIconUri.
     */
    public static void setSecCenterFlowInfo(long totalInBytes, long dailyUsedInBytes,
                                            long currentLeftInBytes, String action) {
        JSONObject dataItem = new JSONObject();
        JSONObject dataObj = new JSONObject();
        JSONObject notiInfo = new JSONObject();
        JSONObject assistInfo = new JSONObject();
        final Context context = VsimCoreApp.getInstance();

        try {
            String key1 = context.getString(R.string.noti_key1_today_used,
                    CommonUtil.formatTrafficSizeToString(dailyUsedInBytes));
            String key2 = context.getResources().getString(R.string.noti_key2_remain,
                    CommonUtil.formatTrafficSizeToString(currentLeftInBytes));
            notiInfo.put("notiKey1", key1);
            notiInfo.put("notiKey2", key2);
            notiInfo.put("notiKey3", context.getString(R.string.noti_key3));
            notiInfo.put("action", action);
            // getIconUri works with files and FileProvider, which can throw unchecked exceptions.
            // Only JSONException is caught here, so those exceptions leave this method and nothing
            // is written.
            notiInfo.put("iconUri", getIconUri(context));

            JSONObject assistKey1 = new JSONObject();
            assistKey1.put("title", context.getString(R.string.assist_key1_title));
            assistKey1.put("content", dailyUsedInBytes);
            JSONObject assistKey2 = new JSONObject();
            JSONObject assistCenter = new JSONObject();
            assistInfo.put("assistKey1", assistKey1);
            assistKey2.put("title", context.getString(R.string.assist_key2_title));
            assistKey2.put("content", totalInBytes);
            assistInfo.put("assistKey2", assistKey2);
            assistCenter.put("title", context.getString(R.string.assist_center_traffic_title));
            assistCenter.put("content", currentLeftInBytes);
            assistInfo.put("assistCenter", assistCenter);
            assistInfo.put("action", action);

            dataItem.put("notiInfo", notiInfo);
            dataItem.put("assistInfo", assistInfo);
            dataObj.put("data", dataItem);
            // The setting is written only after the whole object is built, so a JSONException
            // leaves the previous value in place.
            Settings.Secure.putString(VsimCoreApp.getInstance().getContentResolver(),
                    "vsim_server_flow_data", dataObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks BitmapUtil to save the notification drawable as files/res/noti.png and exposes that
     * file through the app's FileProvider authority. It then grants com.android.systemui read
     * access to the content URI so the system UI process can open the icon. The save and the grant
     * happen on every call.
     */
    private static String getIconUri(Context context) {
        File file = new File(context.getFilesDir(), "res");
        BitmapUtil.saveDrawableResToFile(context, file, "noti.png",
                R.drawable.noti_icon1);
        File fileIcon = new File(file, "noti.png");
        Uri iconUri = FileProvider.getUriForFile(context, "com.miui.vsimcore.fileprovider",
                fileIcon);
        context.grantUriPermission("com.android.systemui", iconUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return iconUri.toString();
    }

    /**
     * These thresholds are in kilobytes, not bytes: GB holds 1024*1024 KB and MB holds 1024 KB.
     */
    private static int GB = 1048576;
    private static int MB = 1024;

    /**
     * Converts bytes to kilobytes, picks GB, MB or KB by those thresholds, formats with one or two
     * decimals (#0.0#) and appends the localized unit without a space. E.g. 1572864 bytes is 1536
     * KB, which falls in the MB branch and gives "1.5" plus the MB text. 500 bytes gives "0.49"
     * with the KB unit, 0 gives "0.0", and negative sizes fall into the KB branch.
     */
    public static String formatTrafficSizeToString(long sizeInBytes) {
        double kb = sizeInBytes / 1024.0F;
        DecimalFormat df = new DecimalFormat("#0.0#");
        String sizeFormatStr = "";
        String sizeUnitStr = "";
        if (kb >= GB) {
            sizeFormatStr = df.format(kb * 1.0 / GB);
            sizeUnitStr = VsimCoreApp.getInstance().getString(R.string.gb);
        } else if (MB <= kb && kb < GB) {
            sizeFormatStr = df.format(kb * 1.0 / MB);
            sizeUnitStr = VsimCoreApp.getInstance().getString(R.string.mb);
        } else if (kb < MB) {
            sizeFormatStr = df.format(kb);
            sizeUnitStr = VsimCoreApp.getInstance().getString(R.string.kb);
        }

        return sizeFormatStr + sizeUnitStr;
    }

    /**
     * True when Build.HARDWARE starts with "mt" or the ro.soc.manufacturer property starts with
     * "xr" in any letter case. An exception from either lookup yields false.
     */
    public static boolean isHardWareVendorMediaTek() {
        try {
            if (android.os.Build.HARDWARE.startsWith("mt")) {
                Log.d(TAG, "MediaTek platform");
                return true;
            }
            String soc_string = SystemProperties.get("ro.soc.manufacturer", "");
            if (soc_string.toLowerCase().startsWith("xr")) {
                Log.d(TAG, "XRing platform");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gives -1 when the package is not found, so callers can compare against a minimum version
     * without a separate installed check.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = -1;
        try {
            packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * Flags are checked in order, so a build marked alpha reports Alpha even if another flag is
     * also set; when no flag is set the result is Other.
     */
    public static String getMiuiChannel() {
        if (Build.IS_ALPHA_BUILD) {
            return "Alpha";
        } else if (Build.IS_DEVELOPMENT_VERSION) {
            return "Develop";
        } else if (Build.IS_STABLE_VERSION) {
            return "Stable";
        } else {
            return "Other";
        }
    }

    /**
     * Network.getOperatorType is called twice; "other" replaces a null or empty result.
     */
    public static String getCustomization() {
        return TextUtils.isEmpty(Network.getOperatorType()) ?
                "other" : Network.getOperatorType();
    }

    /**
     * Caches the first non-empty hash. While the IMEI is unavailable getIMEI gives "", whose hash
     * is null, so nothing is cached and the next call tries again.
     */
    public static String getIMEIMD5() {
        if (!TextUtils.isEmpty(CURRENT_IMEIMD5)) {
            return CURRENT_IMEIMD5;
        }
        final String imei = getIMEI();
        CURRENT_IMEIMD5 = MD5FileUtil.getMD5String(imei);
        return CURRENT_IMEIMD5;
    }

    /**
     * Fetches the security device id only when MmPreferenceUtil holds none, then stores it. The
     * credential object is released in finally even if getSecurityDeviceId throws. The early
     * return happens before any object is made, so release is skipped in that case.
     */
    public static void initFid() {
        SecurityDeviceCredentialAbility cred = null;
        try {
            if (!TextUtils.isEmpty(MmPreferenceUtil.getFid())) {
                return;
            }
            cred = new SecurityDeviceCredentialAbility(VsimCoreApp.getInstance());
            MmPreferenceUtil.putFid(cred.getSecurityDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cred != null) {
                cred.release();
            }
        }
    }

    /**
     * When isNewDevice is true the live IMEI is used directly. On the listed devices stored
     * settings are tried first, in order: virtualsim.key1 (Base64, decoded through Base64Coder),
     * then com.miui.virtualsim.imei.new, then android.system.com.miui.virtualsim.imei. Only if all
     * three are empty is the live IMEI used. Any exception, such as malformed Base64, gives "".
     */
    public static String getIMEI() {
        String imei;
        try {
            if (CommonUtil.isNewDevice()) {
                imei = getCurrentImei();
            } else {
                imei = VsimSettings.getFromSystemSettings("virtualsim.key1");
                if (!TextUtils.isEmpty(imei)) {
                    imei = new String(Base64Coder.decode(imei));
                } else {
                    imei = VsimSettings.getFromSystemSettings(
                            "com.miui.virtualsim.imei.new");
                    if (TextUtils.isEmpty(imei)) {
                        imei = VsimSettings.getFromSystemSettings(
                                "android.system.com.miui.virtualsim.imei");
                        if (TextUtils.isEmpty(imei)) {
                            imei = getCurrentImei();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "failed to get imei");
            return "";
        }
        return imei;
    }

    /**
     * True only when none of the codename checks match and isSupportUsbUicc is false. Adding a
     * device to this chain makes getIMEI prefer stored settings on that device.
     */
    private static boolean isNewDevice() {
        return !isSupportUsbUicc() && !isH3Y() && !isH3Z() && !isH3C()
                && !isB6L() && !isB3() && !isB3Pro() && !isA1()
                && !isA1Pro() && !isA4() && !isA7() && !isA8()
                && !isB7() && !isA12() && !isH3A()
                && !isC5() && !isC3A() && !isC6() && !isB5W()
                && !isA13() && !isC2() && !isC1()
                && !isD4() && !isD2() && !isD3() && !isC2Q()
                && !isC8() && !isD6() && !isD6S()
                && !isC3B() && !isD5() && !isD1();
    }

    /**
     * Tries the cached value, then the system device id, then the vsimcore modem provider, and
     * caches the first non-empty answer for the process. When both sources are empty it returns ""
     * without caching, so later calls query again.
     */
    private static String getCurrentImei() {
        if (!TextUtils.isEmpty(CURRENT_IMEI)) {
            return CURRENT_IMEI;
        }

        String imei = miui.telephony.TelephonyManager.getDefault().getMiuiDeviceId();
        if (!TextUtils.isEmpty(imei)) {
            CURRENT_IMEI = imei;
            return CURRENT_IMEI;
        }

        imei = getImeiByVSCore();
        if (!TextUtils.isEmpty(imei)) {
            CURRENT_IMEI = imei;
            return CURRENT_IMEI;
        }

        return "";
    }

    /**
     * Asks slot 0 for type permission_imei and returns the "result" extra, which is null when the
     * reply lacks it. A null reply or any exception gives "".
     */
    public static String getImeiByVSCore() {

        try {
            final Bundle bundle = getCardInfo("permission_imei", 0);
            if (bundle != null) {
                return bundle.getString("result");
            }
        } catch (Exception e) {
            Log.e(TAG, "fail to getTelephone", e);
        }
        return "";
    }

    public static Bundle getCardInfo(String type, int slotId) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putInt("slotId", slotId);
        final Uri uri = Uri.parse("content://vsimcore.modem");
        return VsimCoreApp.getInstance().getContentResolver()
                .call(uri, "card_info_bility", null, bundle);
    }

    /**
     * Joins the first five characters of each slot's IMSI with "-"; those cover the country code
     * and a two-digit network code. A slot whose IMSI has five characters or fewer adds nothing.
     * E.g. slot 0 "001011234567890" with an empty slot 1 gives "00101-", and two empty slots give
     * "-".
     */
    public static String getSimCardOperatorNumeric() {
        String imsi1 = getIMSI(0);
        final String imsi2 = getIMSI(1);
        StringBuilder builder = new StringBuilder();
        if (imsi1.length() > 5) {
            builder.append(imsi1.substring(0, 5));
        }

        builder.append("-");

        if (imsi2.length() > 5) {
            builder.append(imsi2.substring(0, 5));
        }

        return builder.toString();
    }

    /**
     * Returns the slot's subscriber id, or "" when it is null or empty or the lookup throws, so
     * callers never receive null.
     */
    public static String getIMSI(int slotId) {
        String imsi = "";
        try {
            imsi = miui.telephony.TelephonyManager.getDefault().getSubscriberIdForSlot(slotId);
            if (!TextUtils.isEmpty(imsi)) {
                return imsi;
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot get imsi");
        }

        return "";
    }

    /**
     * Each device check below compares Build.DEVICE with a fixed codename. The checks that also
     * read persist.radio.modem or ro.board.variant tell apart variants that share one codename.
     */
    public static boolean isX7() { return "leo".equals(Build.DEVICE); }

    public static boolean isX7LteAll() {
        final String lteType = SystemProperties.get("persist.radio.modem");
        return "X7-LTE-ALL".equals(lteType);
    }

    public static boolean isX5LteAll() {
        final String lteType = SystemProperties.get("persist.radio.modem");
        return "LTE-X5-ALL".equals(lteType);
    }

    public static boolean isX5Lte() {
        final String lteType = SystemProperties.get("persist.radio.modem");
        return "LTE-X5".equals(lteType);
    }

    public static boolean isX3X4Cancro() { return "cancro".equals(Build.DEVICE); }

    /**
     * Check whether phone is MI 3 or not.
     * @return is MI 3 or not
     */
    public static boolean isX3() {
        // The codename check alone is shared with the isX4_ checks below, so the model prefix is
        // what separates this one from them.
        return isX3X4Cancro() && Build.MODEL.startsWith("MI 3");
    }

    public static boolean isX4_LTE_CT() {
        return isX3X4Cancro() && ("LTE-CT".equals(SystemProperties.get("persist.radio.modem")));
    }

    public static boolean isX4_LTE_CU() {
        return isX3X4Cancro() && ("LTE-CU".equals(SystemProperties.get("persist.radio.modem")));
    }

    public static boolean isX4_LTE_CMCC() {
        return isX3X4Cancro() && ("LTE-CMCC".equals(SystemProperties.get("persist.radio.modem")));
    }

    public static boolean isX5() {
        return "virgo".equals(Build.DEVICE);
    }

    public static boolean isX11() {
        return "libra".equals(Build.DEVICE);
    }

    public static boolean isA1() {
        return "gemini".equals(Build.DEVICE);
    }

    public static boolean isA1Pro() {
        return "gold".equals(Build.DEVICE);
    }

    public static boolean isB3() {
        return "hydrogen".equals(Build.DEVICE);
    }

    public static boolean isB5W() {
        return "markw".equals(Build.DEVICE);
    }

    public static boolean isA4() {
        return "scorpio".equals(Build.DEVICE);
    }

    public static boolean isB3Pro() {
        return "helium".equals(Build.DEVICE);
    }

    public static boolean isA7() {
        return "capricorn".equals(Build.DEVICE);
    }

    public static boolean isA8() {
        return "lithium".equals(Build.DEVICE);
    }

    public static boolean isA12() {
        return "land".equals(Build.DEVICE);
    }

    public static boolean isA13() { return "santoni".equals(Build.DEVICE); }

    public static boolean isB7() {
        return "natrium".equals(Build.DEVICE);
    }

    public static boolean isA9() {
        return "ido".equals(Build.DEVICE);
    }

    public static boolean isA10() {
        return "aqua".equals(Build.DEVICE);
    }

    public static boolean isH3A() {
        return "kenzo".equals(Build.DEVICE);
    }

    public static boolean isH3Y() { return "hermes".equals(Build.DEVICE); }

    public static boolean isH3Z() { return "hennessy".equals(Build.DEVICE); }

    public static boolean isH3C() { return "omega".equals(Build.DEVICE); }

    public static boolean isB6L() { return "nikel".equals(Build.DEVICE); }

    public static boolean isC1() {
        return "sagit".equals(Build.DEVICE);
    }

    public static boolean isC2() {
        return "centaur".equals(Build.DEVICE);
    }

    public static boolean isC2Q() {
        return "achilles".equals(Build.DEVICE);
    }

    public static boolean isC3C() {
        return "cactus".equals(Build.DEVICE);
    }

    public static boolean isC3D() {
        return "cereus".equals(Build.DEVICE);
    }

    public static boolean isC5() {
        return "prada".equals(Build.DEVICE);
    }

    public static boolean isC3A() {
        return "rolex".equals(Build.DEVICE);
    }

    public static boolean isC6() {
        return "mido".equals(Build.DEVICE);
    }

    public static boolean isC8() { return "jason".equals(Build.DEVICE); }

    public static boolean isD2() {
        return "tiffany".equals(Build.DEVICE);
    }

    public static boolean isD3() {
        return "ulysse".equals(Build.DEVICE);
    }

    public static boolean isD4() {
        return "oxygen".equals(Build.DEVICE);
    }

    public static boolean isD6() {
        return "ugglite".equals(Build.DEVICE);
    }

    public static boolean isD6S() { return "ugg".equals(Build.DEVICE); }

    public static boolean isC3B() { return "riva".equals(Build.DEVICE); }

    public static boolean isD5() {
        return "chiron".equals(Build.DEVICE);
    }

    public static boolean isE7() {
        return "vince".equals(Build.DEVICE);
    }

    public static boolean isD1() {
        return "rosy".equals(Build.DEVICE);
    }

    public static boolean isE1() {
        return "dipper".equals(Build.DEVICE);
    }

    public static boolean isD5X() {
        return "polaris".equals(Build.DEVICE);
    }

    public static boolean isE7S() {
        return "whyred".equals(Build.DEVICE);
    }

    public static boolean isE4() {
        return "nitrogen".equals(Build.DEVICE);
    }

    public static boolean isE2() {
        return "sirius".equals(Build.DEVICE);
    }

    public static boolean isE6() {
        return "ysl".equals(Build.DEVICE);
    }

    public static boolean isD2S() {
        return "wayne".equals(Build.DEVICE);
    }

    public static boolean isD1S() {
        return "sakura".equals(Build.DEVICE);
    }

    public static boolean isE10() {
        return "beryllium".equals(Build.DEVICE);
    }

    public static boolean isD9Series() {
        return "clover".equals(Build.DEVICE);
    }

    public static boolean isD9() {
        // A missing ro.board.variant defaults to "d9", so a clover device without the property
        // counts as isD9 and never as isD9P; isD9Series ignores the variant.
        return "clover".equals(Build.DEVICE)
                && "d9".equals(SystemProperties.get("ro.board.variant", "d9"));
    }

    private static boolean isD9P() {
        return "clover".equals(Build.DEVICE)
                && "d9p".equals(SystemProperties.get("ro.board.variant", "d9"));
    }

    public static boolean isE8() {
        return "ursa".equals(Build.DEVICE);
    }

    public static boolean isE7T() { return "tulip".equals(Build.DEVICE); }

    public static boolean isE20() { return "comet".equals(Build.DEVICE); }

    public static boolean isE7T660() { return "lilium".equals(Build.DEVICE); }

    public static boolean isD2T() { return "platina".equals(Build.DEVICE); }

    public static boolean isD1SIndia() { return "sakura_india".equals(Build.DEVICE); }

    public static boolean isE1S() { return "equuleus".equals(Build.DEVICE); }

    public static boolean isE5() { return "perseus".equals(Build.DEVICE); }

    public static boolean isF9() { return "lotus".equals(Build.DEVICE); }

    public static boolean isSupportUsbUicc() {
        // A match on any of these six codenames makes isNewDevice false.
        return isX3X4Cancro() || isX5() || isX7() || isX11() || isA10() || isA9();
    }

    public static String getOAID() {
        // Delegates to IdentifierManager with the app context; unlike the IMEI helpers, nothing is
        // cached here.
        return IdentifierManager.getOAID(VsimCoreApp.getInstance());
    }
}
