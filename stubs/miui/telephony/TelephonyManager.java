/*
 * Stand-in for the vendor framework's miui.telephony.TelephonyManager: hands on to
 * android.telephony.TelephonyManager of the running application.
 */
package miui.telephony;

import android.app.ActivityThread;

public class TelephonyManager {
    private static final TelephonyManager sInstance = new TelephonyManager();

    public static TelephonyManager getDefault() {
        return sInstance;
    }

    private static android.telephony.TelephonyManager platform() {
        return ActivityThread.currentApplication().getSystemService(android.telephony.TelephonyManager.class);
    }

    public int getPhoneCount() {
        return platform().getPhoneCount();
    }

    public String getMiuiDeviceId() {
        return platform().getImei();
    }

    /**
     * Null when no subscription is active in the slot.
     */
    public String getSubscriberIdForSlot(int slotId) {
        android.telephony.SubscriptionInfo info = SubscriptionManager.platform().getActiveSubscriptionInfoForSimSlotIndex(slotId);
        return info == null ? null : platform().createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
    }
}
