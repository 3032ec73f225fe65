/*
 * Stand-in for the MediaTek modem's native virtual SIM adaptor, a device not rebuilt here: each
 * call is logged and reports success (0).
 */
package vsim.adaptor.client;

import android.util.Log;

public class vsimmain {
    private static final String TAG = "vsimmain-stand-in";

    public static int processVSIM(int framwork_ver, int role_id) {
        Log.i(TAG, "processVSIM " + framwork_ver + " " + role_id);
        return 0;
    }

    public static int restartVSIM(int role_id) {
        Log.i(TAG, "restartVSIM " + role_id);
        return 0;
    }

    public static int getPlatformCapability() {
        Log.i(TAG, "getPlatformCapability");
        return 0;
    }
}
