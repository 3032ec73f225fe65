/*
 * Content provider that exposes virtual-SIM modem operations through call to whitelisted callers.
 * After the UID check, the method name selects one handler. The handlers pass raw data to the
 * native virtualsim layer, disable the virtual SIM in a slot through vsimmain, read platform or
 * native library capability, or kill this process after a short delay. Another handler reports one
 * card detail, chosen by a type string: phone number, ICCID, device ID or the stored FID. Results
 * return in a Bundle under "result"; an unknown method, a failed check or some invalid input
 * returns null instead. The cursor and row methods are inert stubs.
 */
package com.miui.vsimcore.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.miui.vsimcore.base.VsimCoreApp;
import com.miui.vsimcore.utils.MmPreferenceUtil;
import com.miui.vsimcore.utils.WhiteListMgr;

import miui.telephony.SubscriptionInfo;
import miui.telephony.SubscriptionManager;
import miui.telephony.TelephonyManager;

import usb.uicc.client.virtualsim;

import vsim.adaptor.client.vsimmain;

@SuppressWarnings("ALL")
public class VsimModemProvider extends ContentProvider {
    private final String TAG = "VSC-VsimModemProvider";
    private static final String METHOD_PROCESS_VIRTUALSIM = "processVirtualSim";
    private static final String METHOD_DISABLE_MTK_VIRTUALSIM = "disableMTKVirtualSim";
    private static final String METHOD_MTK_PLATFORM_CAPABILITY = "MTKPlatformCapability";
    private static final String KEY_RESULT = "result";
    private static final String METHOD_KILL_SELF = "killSelf";
    private static final String METHOD_CARDINFO = "card_info_bility";
    private static final String METHOD_MTK_PLATFORM_LIB_CAPABILITY = "NativeLibSupportCapability";
    private static final int NATIVE_LIB_CAPABILITY_SUPPORT_CT_SIM = 1;
    /**
     * These four type strings select which card detail getCardInfo returns.
     */
    private static final String PERMISSION_TELEPHONE = "permission_telephone";
    private static final String PERMISSION_ICCID = "permission_iccid";
    private static final String PERMISSION_IMEI = "permission_imei";
    private static final String PERMISSION_FID = "permission_fid";
    @Override
    public Bundle call(String method, String arg, Bundle bundle) {
        // The calling package is logged before the whitelist check, so rejected attempts are
        // traced too.
        Log.d(TAG, "call: " + getCallingPackage() + "," + method);
        // Only whitelisted callers may use this provider
        if (!WhiteListMgr.getInstance().verifyAuthenticity(Binder.getCallingUid())) {
            Log.e(TAG, "Cannot perform! returning failure: " + method);
            return null;
        }
        if (METHOD_PROCESS_VIRTUALSIM.equals(method)){
            return processVirtualSim(bundle);
        }else if (METHOD_KILL_SELF.equals(method)){
            return killSelf();
        }else if (METHOD_DISABLE_MTK_VIRTUALSIM.equals(method)){
            return disableMTKVS(bundle);
        }else if (METHOD_MTK_PLATFORM_CAPABILITY.equals(method)){
            return getPlatformCapability();
        }else if (METHOD_CARDINFO.equals(method)){
            return getCardInfo(bundle);
        }else if (METHOD_MTK_PLATFORM_LIB_CAPABILITY.equals(method)){
            return getNativeLibSupportCapability();
        }
        return null;
    }
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    /*===========操作系统级接口开始====================*/
    public Bundle processVirtualSim(Bundle bundle){
        // result stays -1 unless data is present and length is in 1..data.length. For example,
        // length 8 with a 4-byte array skips the native call, and the caller gets -1.
        int result = -1;
        byte data[] = bundle.getByteArray("data");
        int length = bundle.getInt("length", 0);
        if (length > 0 && data != null && length <= data.length){
            Log.i(TAG, "send processVirtualSim cmd");
            result = virtualsim.processVirtualSim(data, length);
            Log.i(TAG, "process result is " + result);
        }
        Bundle resultBundle = new Bundle();
        resultBundle.putInt(KEY_RESULT, result);
        return resultBundle;
    }

    public Bundle killSelf() {
        Log.i(TAG, "killSelf");
        // The 100 ms delay lets this call return its null reply to the caller before the process
        // kills itself.
        Handler handler = new Handler(VsimCoreApp.getInstance().getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());

            }
        }, 100);
        return null;
    }
    public Bundle disableMTKVS(Bundle bundle){
        // A null bundle throws here, and a missing slotId means slot 0.
        int slotId = bundle.getInt("slotId", 0);
        int result = vsimmain.processVSIM(0, slotId);
        Log.i(TAG, "disable vsim result is " + result);
        Bundle resultBundle = new Bundle();
        resultBundle.putInt(KEY_RESULT, result);
        return resultBundle;
    }

    public Bundle getPlatformCapability(){
        int result = vsimmain.getPlatformCapability();
        Log.i(TAG, "get vsim capability result is " + result);
        Bundle resultBundle = new Bundle();
        resultBundle.putInt(KEY_RESULT, result);
        return resultBundle;
    }
    private Bundle getIccid(int slotId) {
        Bundle resultBundle = new Bundle();
        SubscriptionInfo subscriptionInfo = SubscriptionManager.getDefault().getSubscriptionInfoForSlot(slotId);
        // An empty slot has no subscription info and gives a null ICCID.
        String iccid = subscriptionInfo == null ? null : subscriptionInfo.getIccId();
        resultBundle.putString(KEY_RESULT,iccid);
        return resultBundle;
    }

    /**
     * Does not depend on the slot: the same device ID comes back whatever slotId was requested.
     */
    private Bundle getImei() {
        Bundle resultBundle = new Bundle();
        TelephonyManager telephonyManager = TelephonyManager.getDefault();
        String imei = telephonyManager.getMiuiDeviceId();
        Log.i(TAG, "get imei ");
        resultBundle.putString(KEY_RESULT,imei);
        return resultBundle;
    }

    private Bundle getTelephone(int slotId) {
        Bundle resultBundle = new Bundle();
        SubscriptionManager subscriptionManager = SubscriptionManager.getDefault();
        SubscriptionInfo subscriptionInfo = subscriptionManager.getSubscriptionInfoForSlot(slotId);
        // An empty slot or a null display number gives a single space, so this type never yields null.
        String telephone = subscriptionInfo == null || subscriptionInfo.getDisplayNumber() == null
                ? " " : subscriptionInfo.getDisplayNumber();
        resultBundle.putString(KEY_RESULT,telephone);
        return resultBundle;
    }

    /**
     * Also ignores the slot, returning whatever MmPreferenceUtil.getFid gives.
     */
    private Bundle getFid() {
        Bundle resultBundle = new Bundle();
        String fid = MmPreferenceUtil.getFid();
        resultBundle.putString(KEY_RESULT,fid);
        return resultBundle;
    }

    public Bundle getCardInfo(Bundle bundle){
        int slotId = bundle.getInt("slotId", 0);
        // type is required: trim is called on it directly, so a missing type throws instead of
        // returning null.
        String type = bundle.getString("type").trim();
        int phoneNum = TelephonyManager.getDefault().getPhoneCount();
        // Example: with getPhoneCount() at 2, slots 0 and 1 reach the lookups and slotId 2 returns
        // null.
        if (slotId >= phoneNum) {
            Log.i(TAG, "get slotid  illegal ");
            return null;
        }
        // An unrecognized type also returns null, the same reply as an out-of-range slot, so
        // callers cannot tell the two cases apart.
        if (PERMISSION_TELEPHONE.equals(type)) {
            return getTelephone(slotId);
        }else if (PERMISSION_ICCID.equals(type)) {
            return getIccid(slotId);
        }else if (PERMISSION_IMEI.equals(type)) {
            return getImei();
        }else if (PERMISSION_FID.equals(type)) {
            return getFid();
        }
        return null;
    }
    public Bundle getNativeLibSupportCapability(){
        // The value is a fixed constant, not queried from any native library, so this method
        // always reports 1.
        int result = NATIVE_LIB_CAPABILITY_SUPPORT_CT_SIM;

        Log.i(TAG, "get native Lib capability result: " + result);
        Bundle resultBundle = new Bundle();
        resultBundle.putInt(KEY_RESULT, result);
        return resultBundle;
    }
    /*===========操作系统级接口结束====================*/
}
