/*
 * Content provider whose call method lets whitelisted callers trigger system-level actions. These
 * are: setting a system property, broadcasting a secret-code intent to start log capture, toggling
 * flight mode on the main thread, and choosing the first installed activity to open from the
 * control center. call checks the caller's UID with WhiteListMgr and then dispatches on the method
 * name; an unknown name is logged and returns null. The cursor and row methods do nothing and
 * return null or 0. Only getIntentforControlCenter returns data: a Bundle holding an intent URI
 * string.
 */
package com.miui.vsimcore.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.util.Log;

import com.miui.vsimcore.utils.WhiteListMgr;

import java.util.ArrayList;
import java.util.List;

import miui.app.ToggleManager;

@SuppressWarnings("ALL")
public class SettingProvider extends ContentProvider {
    private final String TAG = "VSC-SettingProvider";
    private static final String METHOD_SET_SYSTEM_PROP = "setSystemProperties";
    private static final String METHOD_SET_LOG = "catchLog";
    private static final String METHOD_TOGGLE_FLIGHT_MODE = "toggleFlightMode";
    private static final String METHOD_GET_INTENT_FOR_CONTROL_CENTER = "getIntentforControlCenter";

    @Override
    public Bundle call(String method, String arg, Bundle bundle) {
        // Only whitelisted callers may use this provider
        if (!WhiteListMgr.getInstance().verifyAuthenticity(Binder.getCallingUid())) {
            Log.e(TAG, "Cannot perform! returning failure: " + method);
            return null;
        }
        // equals is called on the constant, so a null method falls through to the warning branch
        // instead of throwing.
        if (METHOD_SET_SYSTEM_PROP.equals(method)){
            return setSystemProperties(bundle);
        }else if (METHOD_SET_LOG.equals(method)){
            return catchLog(bundle);
        }else if (METHOD_TOGGLE_FLIGHT_MODE.equals(method)){
            return toggleFlightMode();
        }else if (METHOD_GET_INTENT_FOR_CONTROL_CENTER.equals(method)){
            return getIntentforControlCenter(bundle);
        }else{
            Log.w(TAG, method + " don't exist");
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
    public Bundle setSystemProperties(Bundle bundle){
        // A null bundle throws here. A missing or empty key skips the write but is still logged,
        // and a missing value is passed as an empty string.
        String key = bundle.getString("key","");
        String value = bundle.getString("value","");
        if (!key.isEmpty()){
            SystemProperties.set(key, value);
        }
        Log.i(TAG, "setSystemProperties, key is " + key + ", value is " + value);
        return null;
    }
    public Bundle catchLog(Bundle bundle){
        String action = bundle.getString("action", "");
        String num = bundle.getString("number", "");
        // needSetPackage defaults to true, so the broadcast is limited to a single package unless
        // the caller explicitly passes false.
        boolean sendToApk = bundle.getBoolean("needSetPackage", true);
        Uri uri = Uri.parse("android_secret_code://" + num);
        Intent intent = new Intent(action, uri);
        if (sendToApk){
            intent.setPackage("com.miui.bugreport");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().sendBroadcast(intent);
        Log.i(TAG, "catchLog, action is " + action + ", number is " + num);
        return null;
    }
    public Bundle toggleFlightMode(){
        Log.i(TAG, "receive toggleFlightMode cmd");
        // Provider calls arrive on binder threads, so the toggle is posted to the main looper.
        // This method returns null before the toggle runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 9 is the flight mode toggle
                ToggleManager.createInstance(getContext()).performToggle(9);
            }
        });
        return null;
    }
    private boolean isCatchModemLog(String num){
        if ("995".equals(num)
                || "995995".equals(num)){
            return true;
        }
        return false;
    }/*===========操作系统级接口结束====================*/
    private Bundle getIntentforControlCenter(Bundle bundle) {
        // slotId stays 0 when the bundle is null or has no slotId key.
        int slotId = 0;
        if (bundle != null)
            slotId = bundle.getInt("slotId", 0);
        Bundle resultBundle = new Bundle();
        Intent intent = new Intent("com.miui.businesshall.ACTION_ROUTER");
        intent.setPackage("com.miui.virtualsim");
        intent.putExtra("slotId", slotId);
        Intent intentContact = new Intent("com.mobile.businesshall.ACTION_ROUTER");
        intentContact.setPackage("com.android.contacts");
        intentContact.putExtra("slotId", slotId);
        Intent intentSecurity = new Intent("miui.intent.action.NETWORKASSISTANT_ENTRANCE");
        intentSecurity.setPackage("com.miui.securitycenter");
        intentSecurity.putExtra("sim_slot_num_tag",slotId);
        // Candidates are tried in this order, and the first one with a resolvable activity is
        // used. The third intent carries the slot under the extra sim_slot_num_tag instead of
        // slotId.
        List<Intent> intents = new ArrayList<Intent>();
        intents.add(intent);
        intents.add(intentContact);
        intents.add(intentSecurity);
        // If no candidate resolves, this empty intent, with no action or package, is returned,
        // still carrying the extras and flags added below.
        Intent rtnIntent = new Intent();
        for(Intent i: intents){
            if (isActivityExist(getContext(), i)){
                rtnIntent = i;
                break;
            }
        }
        rtnIntent.putExtra("launchfrom", "controlcenter");
        rtnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The intent is serialized with toURI so it can travel in the Bundle as a string; the
        // caller has to rebuild it with Intent.parseUri.
        resultBundle.putString("intentUri", rtnIntent.toURI());
        return resultBundle;
    }
    public boolean isActivityExist(Context context, Intent i) {
        PackageManager packageManager = context.getPackageManager();
        // Flags of 0 apply no MATCH_DEFAULT_ONLY filter, so an activity without the DEFAULT
        // category still counts as existing.
        if (packageManager.resolveActivity(i, 0) == null) {
            return false;
        } else {
            return true;
        }
    }
}
