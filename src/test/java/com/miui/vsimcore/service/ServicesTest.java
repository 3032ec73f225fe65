/*
 * Binds both services the way another app would and drives them through their AIDL interfaces. It
 * then checks that calls from the native side reach the registered callbacks through the static
 * JNICallJava and JNIMTKCallJava entry points. Callers off the whitelist get an error code
 * instead. When no callback is registered, or the callback returns null, the native side gets
 * null. Each helper builds and creates a new service, and the static entry points find the
 * callback with no reference to that service object.
 */
package com.miui.vsimcore.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.miui.vsimcore.Caller;
import com.miui.vsimcore.jni.JNICallJava;
import com.miui.vsimcore.jni.JNIMTKCallJava;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Both services as another app binds them: through the Proxy, across onTransact. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * onBind's binder is wrapped by Caller.remote before asInterface, so calls take the Proxy and
     * onTransact path rather than calling the local stub.
     */
    private static IVsimOnchipService onchip() {
        return IVsimOnchipService.Stub.asInterface(Caller.remote(
                Robolectric.buildService(VsimOnchipService.class).create().get().onBind(new Intent())));
    }

    private static IVMTKService mtk() {
        return IVMTKService.Stub.asInterface(Caller.remote(
                Robolectric.buildService(VsimMTKService.class).create().get().onBind(new Intent())));
    }

    @Test
    public void onchipCallbackAnswersTheNativeSide() throws Exception {
        Caller.whitelisted("com.miui.virtualsim");
        IVsimOnchipServiceCallback cb = new IVsimOnchipServiceCallback.Stub() {
            @Override
            public byte[] getCardData(String extra) {
                return ("card:" + extra).getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public byte[] authUsim(byte[] command) {
                return new byte[] {(byte) 0x90, 0x00, command[0]};
            }
        };
        // The callback is wrapped as remote too, so the service calls it back across a binder as
        // well.
        assertEquals(0, onchip().registerCallback(IVsimOnchipServiceCallback.Stub.asInterface(Caller.remote(cb.asBinder()))));

        // The callback answers 0x90 0x00 and then the command's first byte, so {0x7f, 0x01} gives
        // {0x90, 0x00, 0x7f}.
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00, 0x7f}, JNICallJava.authUsim(new byte[] {0x7f, 0x01}));
        // getCardData prefixes its argument, so "imsi" returns the bytes of "card:imsi".
        assertArrayEquals("card:imsi".getBytes(StandardCharsets.UTF_8), JNICallJava.getCardData("imsi"));
    }

    @Test
    public void registerToModemReachesTheDaemonOnTheAuthThread() throws Exception {
        Caller.whitelisted("com.miui.virtualsim");
        // Returns 0 at once; the work runs on another thread and leaves a log line there.
        assertEquals(0, onchip().registerToModem(1));
        // Waits up to 100 × 20 ms = 2 s for that log line to appear.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("daemon-stand-in").isEmpty(); i++) {
            Thread.sleep(20);
        }
        // The message carries the slot passed in and the name of the thread the call ran on.
        assertEquals("registerToModem 1 on auth_thread", ShadowLog.getLogsForTag("daemon-stand-in").get(0).msg);
    }

    @Test
    public void mtkCallbackAnswersTheApduAndAdaptorCallsPassThrough() throws Exception {
        Caller.whitelisted("com.miui.virtualsim");
        IVMTKService service = mtk();
        IVMTKServiceCallback cb = new IVMTKServiceCallback.Stub() {
            @Override
            public byte[] uimRemoteApduIndication(byte[] apdu) {
                return new byte[] {apdu[1], (byte) 0x90, 0x00};
            }
        };
        assertEquals(0, service.registerCallback(IVMTKServiceCallback.Stub.asInterface(Caller.remote(cb.asBinder()))));

        // The callback returns the APDU's second byte and then 0x90 0x00, so {0x00, 0xa4} gives
        // {0xa4, 0x90, 0x00}.
        assertArrayEquals(new byte[] {(byte) 0xa4, (byte) 0x90, 0x00}, JNIMTKCallJava.processApdu(new byte[] {0x00, (byte) 0xa4}));
        // Each adaptor call through the service must return what the same static vsimmain method
        // returns when called directly.
        assertEquals(vsim.adaptor.client.vsimmain.processVSIM(2, 0), service.processVSIM(2, 0));
        assertEquals(vsim.adaptor.client.vsimmain.restartVSIM(0), service.restartVSIM(0));
        assertEquals(vsim.adaptor.client.vsimmain.getPlatformCapability(), service.getPlatformCapability());
    }

    @Test
    public void callersOffTheWhitelistAreRefused() throws Exception {
        Caller.install("com.example.other", 10300);
        // The onchip service refuses with its VSIM_REMOTE_ERROR code and the MTK service with 1,
        // for each method tried here.
        assertEquals(VsimOnchipService.VsimRemoteError.VSIM_REMOTE_ERROR, onchip().registerCallback(null));
        assertEquals(VsimOnchipService.VsimRemoteError.VSIM_REMOTE_ERROR, onchip().registerToModem(0));
        assertEquals(1, mtk().registerCallback(null));
        assertEquals(1, mtk().processVSIM(2, 0));
        assertEquals(1, mtk().restartVSIM(0));
        assertEquals(1, mtk().getPlatformCapability());
    }

    @Test
    public void nativeCallsWithoutAnAnswerGetNull() throws Exception {
        Caller.whitelisted("com.miui.virtualsim");
        // Removes the callback first, so that none can answer the native calls below.
        onchip().unregisterCallback(null);
        assertNull(JNICallJava.authUsim(new byte[] {0x7f}));
        assertNull(JNICallJava.getCardData("imsi"));

        IVMTKService service = mtk();
        service.unregisterCallback(null);
        assertNull(JNIMTKCallJava.processApdu(new byte[] {0x00, (byte) 0xa4}));
        // A registered callback that itself returns null also gives null to the native side.
        service.registerCallback(IVMTKServiceCallback.Stub.asInterface(Caller.remote(new IVMTKServiceCallback.Stub() {
            @Override
            public byte[] uimRemoteApduIndication(byte[] apdu) {
                return null;
            }
        }.asBinder())));
        assertNull(JNIMTKCallJava.processApdu(new byte[] {0x00, (byte) 0xa4}));
    }
}
