/*
 * Checks CommonUtil, MD5FileUtil, Utils and a reflection wrapper one behaviour per test. The tests
 * cover the traffic summary written as JSON to a secure setting, the stored IMEI on some devices,
 * and MD5 of files and of bytes under concurrent use. They also cover reading per-uid traffic
 * rows, the operator prefix of both SIM slots, model naming, clearing virtual-SIM state and hex
 * and decimal conversion. Tests that change static Build fields restore them in finally, so later
 * tests see the original values.
 */
package com.miui.vsimcore.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import miui.os.Build;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSubscriptionManager;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void flowInfoIsWrittenForTheSecurityCenter() throws Exception {
        // The arguments are the total of 3L << 30 = 3221225472 bytes, 1572864 bytes used, 512
        // bytes left, and the action the notification carries.
        CommonUtil.setSecCenterFlowInfo(3L << 30, 1572864, 512, "com.miui.virtualsim.FLOW");

        // The JSON is stored in Settings.Secure under vsim_server_flow_data, with notiInfo and
        // assistInfo inside its data object.
        JSONObject data = new JSONObject(Settings.Secure.getString(app.getContentResolver(),
                "vsim_server_flow_data")).getJSONObject("data");
        JSONObject noti = data.getJSONObject("notiInfo");
        // Sizes use binary units: 1572864 / 1024² = 1.5 gives 1.5MB, and 512 / 1024 gives 0.5KB.
        assertEquals("Used today 1.5MB", noti.getString("notiKey1"));
        assertEquals("Left 0.5KB", noti.getString("notiKey2"));
        assertEquals("Virtual SIM", noti.getString("notiKey3"));
        assertEquals("com.miui.virtualsim.FLOW", noti.getString("action"));
        // The icon is a content URI from the app's file provider, backed by the file written to
        // files/res/noti.png.
        Uri icon = Uri.parse(noti.getString("iconUri"));
        assertEquals("content", icon.getScheme());
        assertEquals("com.miui.vsimcore.fileprovider", icon.getAuthority());
        assertTrue(new File(app.getFilesDir(), "res/noti.png").length() > 0);
        JSONObject assist = data.getJSONObject("assistInfo");
        // The assist fields keep raw byte counts, while the notification text shows formatted
        // sizes.
        assertEquals(1572864, assist.getJSONObject("assistKey1").getLong("content"));
        assertEquals("Total", assist.getJSONObject("assistKey2").getString("title"));
        assertEquals(3L << 30, assist.getJSONObject("assistKey2").getLong("content"));
        assertEquals(512, assist.getJSONObject("assistCenter").getLong("content"));
        // The same formatter turns 3L << 30 into 3.0GB, since 3221225472 / 1024³ = 3 with one
        // decimal shown.
        assertEquals("3.0GB", CommonUtil.formatTrafficSizeToString(3L << 30));
    }

    @Test
    public void olderDevicesTakeTheStoredImei() {
        String device = Build.DEVICE;
        // On this device name the IMEI comes from the Base64 text in the system setting
        // virtualsim.key1 rather than from the telephony shadow.
        Build.DEVICE = "gemini";
        try {
            Settings.System.putString(app.getContentResolver(), "virtualsim.key1",
                    Base64.getEncoder().encodeToString("861234567890123".getBytes(StandardCharsets.UTF_8)));
            assertEquals("861234567890123", CommonUtil.getIMEI());
            // The MD5 string of the decoded IMEI.
            assertEquals(MD5FileUtil.getMD5String("861234567890123"), CommonUtil.getIMEIMD5());
        } finally {
            Build.DEVICE = device;
        }
    }

    @Test
    public void fileMd5IsOfItsBytesAndEmptyWhenMissing() throws Exception {
        File file = new File(app.getFilesDir(), "abc.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        // The lowercase hex MD5 of the three bytes "abc"; a file that doesn't exist gives an empty
        // string rather than an exception.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5FileUtil.getFileMD5String(file));
        assertEquals("", MD5FileUtil.getFileMD5String(new File(app.getFilesDir(), "none")));
    }

    @Test
    public void md5OfBytesHoldsWhileAnotherThreadHashes() throws Exception {
        // Hashes a different input 100000 times in the meantime, so any digest state shared
        // between calls would spoil the hashes checked below.
        Thread other = new Thread(() -> {
            for (int i = 0; i < 100000; i++) {
                MD5FileUtil.getMD5String("861234567890123");
            }
        });
        other.start();
        int wrong = 0;
        for (int i = 0; i < 100000; i++) {
            if (!"900150983cd24fb0d6963f7d28e17f72".equals(MD5FileUtil.getMD5String("abc".getBytes(StandardCharsets.US_ASCII)))) {
                wrong++;
            }
        }
        other.join();
        // Counts wrong results instead of failing at the first one, and the join makes sure both
        // loops have ended before the check.
        assertEquals(0, wrong);
    }

    @Test
    public void uidFlowReadsTheUidsRowsUntilAGap() throws Exception {
        File stats = new File(app.getFilesDir(), "xt_qtaguid_stats");
        // A header line, then rows with idx 2, 3, 4 and 6; idx 5 is absent, and row 3 belongs to
        // another uid.
        Files.write(stats.toPath(), ("idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets\n"
                + "2 wlan0 0x0 10001 0 100 2 200 3\n"
                + "3 wlan0 0x0 10002 0 900 9 900 9\n"
                + "4 rmnet0 0x0000000500000000 10001 1 400 4 500 5\n"
                + "6 rmnet0 0x0 10001 0 1 1 1 1\n").getBytes(StandardCharsets.US_ASCII));

        List<String> rows = CommonUtil.readUidFlow(10001, stats.getPath());

        // The header and the other uid's row are skipped, and reading ends at the jump from idx 4
        // to idx 6. The hex tag column becomes a number: 0x0 gives 0, and 0x0000000500000000 gives
        // 5 from its upper 32 bits.
        assertEquals(List.of("2 wlan0 0 10001 0 100 2 200 3", "4 rmnet0 5 10001 1 400 4 500 5"), rows);
        assertEquals(0, CommonUtil.kernelToTag("0x0"));
    }

    @Test
    public void operatorNumericJoinsBothSlotsImsiPrefixes() {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setPhoneCount(2);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        // Each subscription id gets its own TelephonyManager, which the default one hands out.
        TelephonyManager slot0 = Shadow.newInstanceOf(TelephonyManager.class);
        shadowOf(slot0).setSubscriberId("460011234567890");
        shadowOf(tm).setTelephonyManagerForSubscriptionId(1, slot0);
        TelephonyManager slot1 = Shadow.newInstanceOf(TelephonyManager.class);
        shadowOf(slot1).setSubscriberId("4600");
        shadowOf(tm).setTelephonyManagerForSubscriptionId(2, slot1);

        // Slot 0's IMSI contributes its first five digits, 46001. Slot 1's four-digit IMSI
        // contributes an empty part, and the two parts are joined by "-".
        assertEquals("46001-", CommonUtil.getSimCardOperatorNumeric());
    }

    @Test
    public void modelNamesTheVariant() {
        String model = Build.MODEL;
        String device = Build.DEVICE;
        try {
            Build.MODEL = "MI 4LTE";
            Build.DEVICE = "cancro";
            // With this device name and the modem property LTE-CU, the model string gains the
            // suffix -CU.
            SystemProperties.set("persist.radio.modem", "LTE-CU");
            assertEquals("MI 4LTE-CU", CommonUtil.getModel());
            Build.MODEL = "Redmi Note 4X";
            // A different model on the same device and property comes back unchanged.
            assertEquals("Redmi Note 4X", CommonUtil.getModel());
        } finally {
            Build.MODEL = model;
            Build.DEVICE = device;
        }
    }

    @Test
    public void clearingTheSettingsEndsEveryVirtualSimState() {
        // Sets the status, a third-party app name and a cloud-SIM IMSI, so both third-app checks
        // read true before the clear.
        android.provider.MiuiSettings.VirtualSim.setVirtualSimStatus(app, 1);
        CommonUtil.setThirdVsimAppName("virtualsimcloudsim");
        CommonUtil.setCloudSimImsi("460001234567890");
        assertTrue(CommonUtil.isVirtualSimInThirdApp());
        assertTrue(CommonUtil.isCloudSimInThirdApp());

        CommonUtil.clearVirtualSimSettingStatus();

        // One clear resets the enabled status, the third-app state and the cloud-SIM state
        // together.
        assertFalse(android.provider.MiuiSettings.VirtualSim.isVirtualSimEnabled(app));
        assertFalse(CommonUtil.isVirtualSimInThirdApp());
        assertFalse(CommonUtil.isCloudSimEnabled());
    }

    @Test
    public void preferredNetworkTypeReachesTheHiddenApi() {
        // Reached with (int, int); the host has no telephony service behind it, which answers false.
        assertFalse(com.miui.vsimcore.utils.reflection.TelephonyManagerCompat.setPreferredNetworkType(1, 9));
    }

    @Test
    public void hexStringsRoundTrip() {
        // Two hex digits per byte: 0a, ff, 3c.
        byte[] bytes = Utils.hexStringToBytes("0aff3c");
        assertArrayEquals(new byte[] {0x0a, (byte) 0xff, 0x3c}, bytes);
        assertEquals("0aff3c", Utils.bytesToHexString(bytes));
        // The form with an offset starts at index 1 and runs to the end of the array.
        assertEquals("ff3c", Utils.bytesToHexString(bytes, 1));
        // Offset 1 with 4 reaches past the three-byte array and gives null rather than throwing.
        assertNull(Utils.bytesToHexString(bytes, 1, 4));
        // Decimal digits are taken two per byte, so "1299" gives 12 and 99.
        assertArrayEquals(new byte[] {12, 99}, Utils.decStringToBytes("1299"));
    }
}
