/*
 * Stand-in for the vendor framework's MiuiSettings, which the platform this app ships in provides.
 * Only VirtualSim, with the members this app calls; the values live in the platform's
 * Settings.System.
 */
package android.provider;

import android.content.Context;

public final class MiuiSettings {

    public static final class VirtualSim {
        private static final String STATUS = "virtual_sim_status";
        private static final String SLOT_ID = "virtual_sim_slot_id";
        private static final String IMSI = "virtual_sim_imsi";
        private static final String ICCID = "virtual_sim_iccid";
        private static final String TYPE = "virtual_sim_type";
        private static final String NETWORK_TYPE = "virtual_sim_support_network_type";
        /** Status 1 is on, 2 is off. */
        private static final int STATUS_ON = 1;

        public static boolean isVirtualSimEnabled(Context context) {
            return Settings.System.getInt(context.getContentResolver(), STATUS, 2) == STATUS_ON;
        }

        public static int getVirtualSimSlotId(Context context) {
            return Settings.System.getInt(context.getContentResolver(), SLOT_ID, 0);
        }

        public static void setVirtualSimStatus(Context context, int status) {
            Settings.System.putInt(context.getContentResolver(), STATUS, status);
        }

        public static void setVirtualSimImsi(Context context, String imsi) {
            Settings.System.putString(context.getContentResolver(), IMSI, imsi);
        }

        public static void setVirtualSimIccId(Context context, String iccId) {
            Settings.System.putString(context.getContentResolver(), ICCID, iccId);
        }

        public static void setVirtualSimType(Context context, int type) {
            Settings.System.putInt(context.getContentResolver(), TYPE, type);
        }

        public static void setSupportNetworkType(Context context, String networkType) {
            Settings.System.putString(context.getContentResolver(), NETWORK_TYPE, networkType);
        }
    }
}
