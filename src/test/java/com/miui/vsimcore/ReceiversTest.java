/*
 * Robolectric tests for how the app reacts to package broadcasts, setup completion and the
 * foreground relay. Each test starts with the virtual SIM marked on with an IMSI and picks
 * MediaTek or Qualcomm hardware through ShadowBuild. It delivers the intent straight to the
 * receiver and checks the result in system settings, the started services or the sent broadcasts.
 * On MediaTek, teardown clears the stored SIM settings. On Qualcomm, teardown starts
 * ForegroundAgentService to relay a disableVSIM intent to UimRemoteClientService.
 */
package com.miui.vsimcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MiuiSettings;
import android.provider.Settings;

import com.miui.vsimcore.utils.CommonUtil;
import com.miui.vsimcore.utils.MmPreferenceUtil;
import com.qualcomm.uimremoteclient.UimRemoteClientService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

/** AppInstallReceiver and ProvisionCompleteReceiver, as the host delivers broadcasts to them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void virtualSimOn() {
        // Status 1 and this IMSI make the virtual SIM look active, so each test can see whether
        // teardown cleared it.
        MiuiSettings.VirtualSim.setVirtualSimStatus(app, 1);
        MiuiSettings.VirtualSim.setVirtualSimImsi(app, "460001234567890");
    }

    /** Robolectric registers manifest receivers without their data scheme: delivered as the host does. */
    private void deliver(String action, String pkg) {
        // Calls onReceive directly, so the receiver runs synchronously and the assertions need no
        // looper idle.
        new AppInstallReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + pkg)));
    }

    private String imsi() {
        return Settings.System.getString(app.getContentResolver(), "virtual_sim_imsi");
    }

    /** Asserts that ForegroundAgentService was started to relay the disableVSIM request. */
    private void relayedDisable() {
        // Takes the oldest started service still queued, so each call consumes one start.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundAgentService.class.getName(), started.getComponent().getClassName());
        // The relay carries the real request as its originIntent extra.
        Intent origin = started.getParcelableExtra("originIntent");
        assertEquals(UimRemoteClientService.class.getName(), origin.getComponent().getClassName());
        assertTrue(origin.getBooleanExtra("disableVSIM", false));
    }

    @Test
    public void virtualSimAppRemovedOnMediaTekClearsTheSim() {
        ShadowBuild.setHardware("mt6789");
        deliver(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.miui.virtualsim");

        // Teardown on MediaTek empties the IMSI, ICCID and supported network type and sets the
        // type to 0. The -1 default shows that the type key was actually written.
        assertEquals("", imsi());
        assertEquals("", Settings.System.getString(app.getContentResolver(), "virtual_sim_iccid"));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "virtual_sim_type", -1));
        assertEquals("", Settings.System.getString(app.getContentResolver(), "virtual_sim_support_network_type"));
    }

    @Test
    public void virtualSimAppRemovedOnQualcommRelaysTheDisableRequest() {
        ShadowBuild.setHardware("qcom");

        deliver(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.miui.virtualsim");

        relayedDisable();
        // On Qualcomm the settings are left as they were; only the relay is started.
        assertEquals("460001234567890", imsi());
    }

    @Test
    public void userDisabledVirtualSimAppIsReenabledAndTornDown() {
        ShadowBuild.setHardware("qcom");
        // Installed under uid 10200 so the package manager knows the package and can change its
        // enabled state.
        Caller.install("com.miui.virtualsim", 10200);
        PackageManager pm = app.getPackageManager();
        pm.setApplicationEnabledSetting("com.miui.virtualsim", PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);

        deliver(Intent.ACTION_PACKAGE_CHANGED, "com.miui.virtualsim");

        // A user-disabled app is set back to the default state as well as having the disable
        // request relayed.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getApplicationEnabledSetting("com.miui.virtualsim"));
        relayedDisable();
    }

    @Test
    public void teardownSkipsOtherPackagesAndAVirtualSimHeldByAThirdApp() {
        ShadowBuild.setHardware("mt6789");
        // A package other than the virtual SIM app leaves the SIM alone.
        deliver(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.example.other");
        // Once a third-party app name is recorded, even clearing the virtual SIM app's data leaves
        // the IMSI in place.
        CommonUtil.setThirdVsimAppName("virtualsimcloudsim");
        deliver(Intent.ACTION_PACKAGE_DATA_CLEARED, "com.miui.virtualsim");
        assertEquals("460001234567890", imsi());
    }

    @Test
    public void cloudSimDataClearedDisablesOnlyWhileAThirdAppHoldsTheSim() {
        ShadowBuild.setHardware("qcom");
        deliver(Intent.ACTION_PACKAGE_DATA_CLEARED, "com.xiaomi.mimobile.cloudsim");
        // Without a third-party holder, clearing the cloud SIM package's data starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        CommonUtil.setThirdVsimAppName("virtualsimcloudsim");
        deliver(Intent.ACTION_PACKAGE_DATA_CLEARED, "com.xiaomi.mimobile.cloudsim");
        relayedDisable();
    }

    @Test
    public void provisionCompleteLaunchesTheVirtualSimAppAndStoresAFid() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Any action other than setup completion is ignored, so no broadcast goes out.
        new ProvisionCompleteReceiver().onReceive(app, new Intent("android.intent.action.OTHER"));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        app.sendBroadcast(new Intent("android.provision.action.PROVISION_COMPLETE"));
        shadowOf(Looper.getMainLooper()).idle();

        // Index 1 because index 0 is the PROVISION_COMPLETE broadcast sent just above. The
        // receiver's launch broadcast follows it.
        Intent launch = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("com.miui.virtualsim.action.LAUNCH_RECEIVER", launch.getAction());
        assertEquals("com.miui.virtualsim", launch.getPackage());
        assertEquals("type_provision_complete", launch.getStringExtra("extra_launch_type"));
        assertEquals("virtualsim_channel_provision", launch.getStringExtra("extra_launch_channel"));
        assertTrue((launch.getFlags() & Intent.FLAG_INCLUDE_STOPPED_PACKAGES) != 0);
        // The fid appears after onReceive returns, so the test polls every 20 ms for up to 100
        // tries, about 2 seconds. It then checks that the fid equals ANDROID_ID.
        for (int i = 0; i < 100 && MmPreferenceUtil.getFid().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("0123456789abcdef", MmPreferenceUtil.getFid());
    }

    @Test
    public void relayStartsTheWrappedIntentInTheForegroundAndStopsASecondLater() {
        Intent inner = new Intent(app, UimRemoteClientService.class).putExtra("disableVSIM", true);
        // start wraps inner in an intent for ForegroundAgentService rather than starting inner
        // directly.
        ForegroundAgentService.start(app, inner);
        Intent started = shadowOf(app).getNextStartedService();

        ServiceController<ForegroundAgentService> relay =
                Robolectric.buildService(ForegroundAgentService.class, started).create().startCommand(0, 1);

        // The relay goes foreground with notification id 1001 and starts the wrapped intent's
        // component.
        assertEquals(1001, shadowOf(relay.get()).getLastForegroundNotificationId());
        assertEquals(inner.getComponent(), shadowOf(app).getNextStartedService().getComponent());
        // The relay is still running at 999 ms and stopped at 1000 ms, so it stops itself exactly
        // one second after the start command.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(shadowOf(relay.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(shadowOf(relay.get()).isStoppedBySelf());
    }
}
