/*
 * Stand-in for the vendor framework's miui.telephony.SubscriptionInfo, wrapping the platform's.
 */
package miui.telephony;

public class SubscriptionInfo {
    private final android.telephony.SubscriptionInfo mInfo;

    SubscriptionInfo(android.telephony.SubscriptionInfo info) {
        mInfo = info;
    }

    public String getIccId() {
        return mInfo.getIccId();
    }

    public String getDisplayNumber() {
        return mInfo.getNumber();
    }
}
