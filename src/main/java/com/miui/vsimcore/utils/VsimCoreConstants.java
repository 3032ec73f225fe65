/*
 * Shared string keys and fixed values for settings lookups, launch extras, assist and notification
 * payloads and device-info fields. Every member is a compile-time constant, so its value is copied
 * into each class that reads it. After a change, those classes must be rebuilt as well.
 */
package com.miui.vsimcore.utils;

public class VsimCoreConstants {

    public static final String ENABLE_VSIM_KEY = "enable_vsim";
    public static final int JOB_ID_REQUEST = 1;
    /**
     * A constant false, so a branch that tests it can be folded away by the compiler.
     */
    public static final boolean IS_DEBUG = false;
    public static final String LAUNCH_CHANNEL_KEY = "launchfrom";
    //assist  key
    public static final String ASSIST_INFO                                             = "assistInfo";
    public static final String ASSIST_KEY1                                             = "assistKey1";
    public static final String ASSIST_KEY2                                             = "assistKey2";
    /**
     * The name says key 3, but the value is "assistBalance", so a lookup by the literal string
     * must use that text.
     */
    public static final String ASSIST_KEY3                                             = "assistBalance";
    /**
     * The lowercase leading i is part of the name as it stands. The value is "isSecureRequest".
     */
    public static final String iS_SECURE_REQUEST                                       = "isSecureRequest";
    public static final String ACCESS_CHANNEL                                          = "accessChannel";
    public static final String IMEI_MD5                                                = "imeimd5";
    public static final String OAID                                                    = "OAID";
    public static final String SET_CLOUDSIM_INFO                                       = "setCloudSimInfo";
    public static final String NETWORK                                                 = "network";
    public static final String LANGUAGE                                                = "language";
    public static final String CUSTOMIZATION                                           = "customization";
    public static final String IS_ROOT                                                 = "root";
    public static final String IS_LOGIN                                                = "login";
    public static final String ANDROID_VERSION                                         = "androidVersion";
    public static final String MODEL                                                   = "model";
    public static final String APP_VERSION_NAME                                        = "appVersion";
    public static final String MIUI_VERSION                                            = "miuiVersion";
    public static final String MIUI_CHANNEL                                            = "miuiChannel";
    public static final String SIMCARD_OPERATOR_NUMERIC                               = "simCardOperatorNumeric";
    /**
     * Has the same value "action" as NOTI_ACTION, so writing both into one map or bundle leaves
     * only the later value.
     */
    public static final String ASSIST_ACTION                                           = "action";
    public static final String ASSIST_CENTER                                           = "assistCenter";
    public static final String NOTI_INFO                                               = "notiInfo";
    public static final String NOTI_ICON_URI                                         = "iconUri";
    public static final String NOTI_ACTION = "action";
    public static final String NOTI_KEY1                                               = "notiKey1";
    public static final String NOTI_KEY2                                               = "notiKey2";
    public static final String NOTI_KEY3                                               = "notiKey3";
    public static final String CONTENT                                                 = "content";
    public static final String TITLE                                                   = "title";
    /**
     * Holds a package name, not a payload key.
     */
    public static final String APP_VSIM_PACKAGE                               = "com.miui.virtualsim";
}
