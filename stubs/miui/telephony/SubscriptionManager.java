/*
 * Stand-in for the vendor framework's miui.telephony.SubscriptionManager: hands on to
 * android.telephony.SubscriptionManager of the running application.
 */
package miui.telephony;

import android.app.ActivityThread;

public class SubscriptionManager {
    private static final SubscriptionManager sInstance = new SubscriptionManager();

    public static SubscriptionManager getDefault() {
        return sInstance;
    }

    static android.telephony.SubscriptionManager platform() {
        return ActivityThread.currentApplication().getSystemService(android.telephony.SubscriptionManager.class);
    }

    /**
     * Null when no subscription is active in the slot.
     */
    public SubscriptionInfo getSubscriptionInfoForSlot(int slotId) {
        android.telephony.SubscriptionInfo info = platform().getActiveSubscriptionInfoForSimSlotIndex(slotId);
        return info == null ? null : new SubscriptionInfo(info);
    }
}
