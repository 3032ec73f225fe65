/*
 * Stand-in for the vendor framework's miui.os.Build: the device names of android.os.Build and
 * the build flavour flags, read from system properties.
 */
package miui.os;

import android.os.SystemProperties;

public class Build {
    /** Not final, so that the app can be tried as on another device or build. */
    public static String MODEL = android.os.Build.MODEL;
    public static String DEVICE = android.os.Build.DEVICE;
    public static boolean IS_INTERNATIONAL_BUILD = SystemProperties.getBoolean("ro.product.international", false);
    public static boolean IS_ALPHA_BUILD = "alpha".equals(SystemProperties.get("ro.build.flavour.channel"));
    public static boolean IS_DEVELOPMENT_VERSION = "development".equals(SystemProperties.get("ro.build.flavour.channel"));
    public static boolean IS_STABLE_VERSION = "stable".equals(SystemProperties.get("ro.build.flavour.channel"));
}
