/*
 * Checks WhiteListMgr's package whitelist, which maps package names to certificate hashes. The
 * tests check its parsed contents under both build types and acceptance of a uid by package and
 * signing-certificate hash. They also check that every caller is accepted once the phone package
 * carries internalPlatformSign, and the numeric app code taken from a listed hash. Tests that need
 * fresh parsing or their own signing key build an instance through the constructor by reflection,
 * while the others use getInstance.
 */
package com.miui.vsimcore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.miui.vsimcore.Caller;

import java.util.Map;

import miui.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WhiteListMgrTest {
    private static final String RELEASE_HASH = "7b6dc7079c34739ce81159719fb5eb61d2a03225";

    private static Map<String, String> parsedList() {
        // Builds a new instance on each call, so the list is parsed again under the current
        // IS_INTERNATIONAL_BUILD value.
        WhiteListMgr mgr = ReflectionHelpers.callConstructor(WhiteListMgr.class);
        return ReflectionHelpers.getField(mgr, "UimRemoteClientWhiteList");
    }

    @Test
    public void bothListsNameTheServedAppsWithTheReleaseKey() {
        Map<String, String> expected = Map.of("com.miui.virtualsim", RELEASE_HASH,
                "com.xiaomi.mimobile.cloudsim", RELEASE_HASH);
        assertEquals(expected, parsedList());
        // Switches to the list the other build type parses; finally restores the static field for
        // later tests.
        Build.IS_INTERNATIONAL_BUILD = true;
        try {
            assertEquals(expected, parsedList());
        } finally {
            Build.IS_INTERNATIONAL_BUILD = false;
        }
    }

    @Test
    public void onlyAListedPackageWithTheListedCertificateIsAccepted() {
        WhiteListMgr mgr = WhiteListMgr.getInstance();
        Caller.whitelisted("com.miui.virtualsim");
        assertTrue(mgr.verifyAuthenticity(Caller.UID));

        Caller.install("com.example.other", 10300);
        assertFalse(mgr.verifyAuthenticity(10300));
        // A listed package signed with another key than the listed one.
        Caller.install("com.xiaomi.mimobile.cloudsim", 10301);
        // This is the singleton's own map, so the put changes what its later checks read.
        Map<String, String> list = ReflectionHelpers.getField(mgr, "UimRemoteClientWhiteList");
        // With the release hash pinned for this package, the refusal can only come from the
        // installed certificate not matching it.
        list.put("com.xiaomi.mimobile.cloudsim", RELEASE_HASH);
        assertFalse(mgr.verifyAuthenticity(10301));
        // As the content providers answer a refused caller.
        assertNull(RuntimeEnvironment.getApplication().getContentResolver()
                .call(Uri.parse("content://vsimcore.modem"), "NativeLibSupportCapability", null, null));
    }

    @Test
    public void phoneSignedWithTheInternalKeyAcceptsEveryone() {
        WhiteListMgr mgr = ReflectionHelpers.callConstructor(WhiteListMgr.class);
        // The internal key can't sign here: the test certificate stands in for it.
        mgr.internalPlatformSign = Caller.CERT_SHA1;
        // The phone package at uid 1001 carrying the key set just above is what lets an unlisted
        // uid pass.
        Caller.install("com.android.phone", 1001);
        Caller.install("com.example.other", 10300);
        assertTrue(mgr.verifyAuthenticity(10300));
    }

    @Test
    public void appCodeIsTheFirstTenHexDigitsOfTheListedHash() {
        Caller.whitelisted("com.miui.virtualsim");
        WhiteListMgr mgr = WhiteListMgr.getInstance();
        long code = mgr.getAPPCode(Caller.UID);
        // Ten hex digits are 40 bits, so the value fits in a positive long.
        assertEquals(Long.parseLong(Caller.CERT_SHA1.substring(0, 10), 16), code);
        // include accepts the code of a listed hash but rejects one more than it and 0.
        assertTrue(mgr.include(code));
        assertFalse(mgr.include(code + 1));
        assertFalse(mgr.include(0));
        Caller.install("com.example.other", 10300);
        // An unlisted package gets code 0, which include rejects.
        assertEquals(0, mgr.getAPPCode(10300));
    }
}
