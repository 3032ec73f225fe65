/*
 * Stand-in for the vendor framework's miui.util.Network: the operator type, a system property.
 */
package miui.util;

import android.os.SystemProperties;

public class Network {

    public static String getOperatorType() {
        return SystemProperties.get("ro.carrier.operator_type");
    }
}
