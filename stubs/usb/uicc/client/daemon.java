/*
 * Stand-in for the on-chip SIM's native daemon client, a device not rebuilt here: the call is
 * logged, with the thread it came on, and reports success (0).
 */
package usb.uicc.client;

import android.util.Log;

public class daemon {

    public static int registerToModem(int slotId) {
        Log.i("daemon-stand-in", "registerToModem " + slotId + " on " + Thread.currentThread().getName());
        return 0;
    }
}
