/*
 * Checks the modem provider's call methods, with the caller whitelisted, and the card-info lookup
 * in CommonUtil. processVirtualSim is checked against the declared length, and the MTK methods
 * return fixed results here. getCardInfo answers phone number, ICCID, IMEI or a stored fid for a
 * SIM slot, drawn from the subscription and telephony shadows and MmPreferenceUtil.
 */
package com.miui.vsimcore.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.miui.vsimcore.Caller;
import com.miui.vsimcore.utils.CommonUtil;
import com.miui.vsimcore.utils.MmPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;

@RunWith(RobolectricTestRunner.class)
public class VsimModemProviderTest {
    private static final Uri MODEM = Uri.parse("content://vsimcore.modem");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Caller.whitelisted("com.miui.virtualsim");
    }

    private int result(String method, Bundle extras) {
        // -99 means the bundle had no "result" key, so a missing key can't pass for 0 or -1; a
        // null bundle would throw here instead.
        return app.getContentResolver().call(MODEM, method, null, extras).getInt("result", -99);
    }

    /**
     * Replaces the active subscriptions with one at slot 0 and id 1, with a fixed ICCID and the
     * given number, which may be null.
     */
    private void subscription(String number) {
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                        .setId(1).setSimSlotIndex(0).setIccId("89860012345678901234").setNumber(number)
                        .buildSubscriptionInfo());
    }

    @Test
    public void processVirtualSimChecksTheLength() {
        Bundle data = new Bundle();
        data.putByteArray("data", new byte[] {1, 2, 3});
        data.putInt("length", 3);
        // A length equal to the array's three bytes succeeds, while 0, or 4 reaching past the
        // array, gives -1.
        assertEquals(0, result("processVirtualSim", data));
        data.putInt("length", 0);
        assertEquals(-1, result("processVirtualSim", data));
        data.putInt("length", 4);
        assertEquals(-1, result("processVirtualSim", data));
    }

    @Test
    public void mediaTekCallsReturnTheAdaptorsResult() {
        assertEquals(0, result("disableMTKVirtualSim", new Bundle()));
        assertEquals(0, result("MTKPlatformCapability", null));
        assertEquals(1, result("NativeLibSupportCapability", null));
    }

    @Test
    public void cardInfoAnswersEachTypeForASlot() throws Exception {
        subscription("13800000000");
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("861234567890123");
        // Stores the fid that the permission_fid lookup reads back.
        MmPreferenceUtil.putFid("fid-1");

        assertEquals("13800000000", CommonUtil.getCardInfo("permission_telephone", 0).getString("result"));
        assertEquals("89860012345678901234", CommonUtil.getCardInfo("permission_iccid", 0).getString("result"));
        assertEquals("861234567890123", CommonUtil.getCardInfo("permission_imei", 0).getString("result"));
        assertEquals("fid-1", CommonUtil.getCardInfo("permission_fid", 0).getString("result"));
        assertEquals("861234567890123", CommonUtil.getImeiByVSCore());
        subscription(null);
        // A null number comes back as a single space rather than null.
        assertEquals(" ", CommonUtil.getCardInfo("permission_telephone", 0).getString("result"));

        // Before the phone count is raised, slot 1 gets no bundle at all, and neither does an
        // unknown permission type.
        assertNull(CommonUtil.getCardInfo("permission_iccid", 1));
        assertNull(CommonUtil.getCardInfo("permission_unknown", 0));
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneCount(2);
        // With two phones slot 1 is accepted but has no subscription: the number is again " ",
        // while the ICCID result is null inside a non-null bundle.
        assertEquals(" ", CommonUtil.getCardInfo("permission_telephone", 1).getString("result"));
        assertNull(CommonUtil.getCardInfo("permission_iccid", 1).getString("result"));
    }
}
