/*
 * Answers SDK-level questions by comparing Build.VERSION.SDK_INT with API-level constants from L
 * through Q. isM is an exact match, while the other checks are inclusive lower bounds. For
 * example, on SDK 25 isM is false, while isMorLater and isNorLater are both true.
 */
package com.miui.vsimcore.utils;

import android.os.Build;

public class VersionManager {

    public static final int L = 21;
    public static final int M = 23;
    public static final int N = 24;
    public static final int O = 26;
    public static final int P = 28;
    public static final int Q = 29;

    public static int getCurrentSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isLorLater() {
        return getCurrentSdkVersion() >= L;
    }

    public static boolean isM() {
        return getCurrentSdkVersion() == M;
    }

    public static boolean isMorLater() {
        return getCurrentSdkVersion() >= M;
    }

    public static boolean isNorLater() {
        return getCurrentSdkVersion() >= N;
    }

    public static boolean isOorLater() {
        return getCurrentSdkVersion() >= O;
    }

    public static boolean isPorLater() {
        return getCurrentSdkVersion() >= P;
    }

    public static boolean isQorLater() {
        return getCurrentSdkVersion() >= Q;
    }
}
