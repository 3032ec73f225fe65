/*
 * Stand-in for the modem's native virtual SIM client, a device not rebuilt here: the call is
 * logged and reports success (0).
 */
package usb.uicc.client;

import android.util.Log;

public class virtualsim {

    public static int processVirtualSim(byte[] data, int length) {
        Log.i("virtualsim-stand-in", "processVirtualSim " + length + " bytes");
        return 0;
    }
}
