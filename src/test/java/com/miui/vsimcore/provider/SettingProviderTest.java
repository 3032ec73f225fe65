/*
 * Drives the settings provider through ContentResolver.call with a whitelisted caller. The tests
 * write a system property, send secret-code broadcasts, toggle airplane mode and build a launch
 * intent for a control-center slot. Each test goes through the helper call, which sends a method
 * name and an extras bundle. The helper bundle builds that bundle from alternating keys and
 * values.
 */
package com.miui.vsimcore.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;

import com.miui.vsimcore.Caller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingProviderTest {
    private static final Uri SETTING = Uri.parse("content://vsimcore.setting");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Caller.whitelisted("com.miui.virtualsim");
    }

    /**
     * Passes no arg string, so everything the provider reads must come from extras.
     */
    private Bundle call(String method, Bundle extras) {
        return app.getContentResolver().call(SETTING, method, null, extras);
    }

    /**
     * Takes key/value pairs, so an odd number of strings makes keysAndValues[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static Bundle bundle(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    @Test
    public void setSystemPropertiesWritesTheProperty() {
        // The method returns no bundle; its effect shows only in the property itself.
        assertNull(call("setSystemProperties", bundle("key", "persist.vsim.test", "value", "on")));
        assertEquals("on", SystemProperties.get("persist.vsim.test"));
    }

    @Test
    public void catchLogSendsTheSecretCodeToBugreportOrToAll() {
        // Without needSetPackage the broadcast is addressed to a single package, as the first
        // recorded intent shows.
        call("catchLog", bundle("action", "android.provider.Telephony.SECRET_CODE", "number", "995"));
        Bundle toAll = bundle("action", "android.provider.Telephony.SECRET_CODE", "number", "284");
        // False leaves the second broadcast with no target package, so it is not limited to one
        // receiver.
        toAll.putBoolean("needSetPackage", false);
        call("catchLog", toAll);

        Intent toBugreport = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.provider.Telephony.SECRET_CODE", toBugreport.getAction());
        assertEquals(Uri.parse("android_secret_code://995"), toBugreport.getData());
        assertEquals("com.miui.bugreport", toBugreport.getPackage());
        assertNull(shadowOf(app).getBroadcastIntents().get(1).getPackage());
    }

    @Test
    public void toggleFlightModeFlipsAirplaneModeOnTheMainLooper() {
        call("toggleFlightMode", null);
        // Still 0 right after the call, because the toggle is posted to the main looper and runs
        // only once idle drains it.
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
    }

    @Test
    public void controlCenterGetsTheFirstResolvableIntent() throws Exception {
        Bundle slot = new Bundle();
        slot.putInt("slotId", 1);
        // With nothing resolving the router action, the answer is an intent with no package that
        // still carries launchfrom.
        Intent none = Intent.parseUri(call("getIntentforControlCenter", slot).getString("intentUri"), 0);
        assertNull(none.getPackage());
        assertEquals("controlcenter", none.getStringExtra("launchfrom"));

        ResolveInfo contacts = new ResolveInfo();
        contacts.activityInfo = new ActivityInfo();
        contacts.activityInfo.packageName = "com.android.contacts";
        contacts.activityInfo.name = "BusinessHall";
        // Makes the router action resolvable inside the contacts package, which switches the
        // answer to that action.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.mobile.businesshall.ACTION_ROUTER").setPackage("com.android.contacts"), contacts);
        Intent found = Intent.parseUri(call("getIntentforControlCenter", slot).getString("intentUri"), 0);
        assertEquals("com.mobile.businesshall.ACTION_ROUTER", found.getAction());
        assertEquals(1, found.getIntExtra("slotId", 0));
        assertEquals("controlcenter", found.getStringExtra("launchfrom"));
        // Exactly these two flags are set, with no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, found.getFlags());

        // An unrecognised method name yields null rather than an error.
        assertNull(call("noSuchMethod", null));
    }
}
