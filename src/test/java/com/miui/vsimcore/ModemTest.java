/*
 * Robolectric tests for the modem and radio helpers, driven through a mocked CommandsInterface
 * that is installed in PhoneFactory before each test. Tests that register with the modem capture
 * the Handler passed to the mock and post an event into it. They then run the main looper and
 * check for the broadcast to the virtual SIM app. The radio state test instead stubs the mock's
 * radio state and reads it back.
 */
package com.miui.vsimcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.internal.telephony.CommandsInterface;
import com.miui.vsimcore.service.VsimMonitorModemService;
import com.miui.vsimcore.utils.CommandsInterfaceCompat;
import com.miui.vsimcore.utils.RadioStateCompat;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModemTest {
    private final CommandsInterface ci = mock(CommandsInterface.class);
    private final ArgumentCaptor<Handler> handler = ArgumentCaptor.forClass(Handler.class);

    @Before
    public void setUp() {
        Caller.phone(ci);
    }

    private void assertModemResetSent() {
        // Messages sent to the captured handler only run when the main looper is idled, so this
        // must come before the broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Exactly one broadcast is expected, so either a duplicate or a missing relay fails here.
        assertEquals(1, sent.size());
        assertEquals("com.miui.intent.action.MODEM_RESET", sent.get(0).getAction());
        assertEquals("com.miui.virtualsim", sent.get(0).getPackage());
        assertTrue((sent.get(0).getFlags() & Intent.FLAG_INCLUDE_STOPPED_PACKAGES) != 0);
    }

    @Test
    public void modemResetIsRelayedToTheVirtualSimApp() {
        CommandsInterfaceCompat.getInstance().registerForModemReset();

        // what 1 and a null obj are the arguments the code registers with. A message with what 1
        // then simulates a modem reset.
        verify(ci).registerForModemReset(handler.capture(), eq(1), isNull());
        handler.getValue().obtainMessage(1).sendToTarget();
        assertModemResetSent();
    }

    @Test
    public void radioStateIsReadFromTheSlotsModem() {
        // Slot 0 reads the mocked radio state on each call: 1 counts as on and 2 as off.
        when(ci.getRadioState()).thenReturn(1);
        assertTrue(RadioStateCompat.getInstance().isRadioStateOn(0));
        when(ci.getRadioState()).thenReturn(2);
        assertFalse(RadioStateCompat.getInstance().isRadioStateOn(0));
    }

    @Test
    public void monitorServiceRelaysRadioUnavailable() {
        Robolectric.buildService(VsimMonitorModemService.class).create();

        verify(ci).registerForAvailable(org.mockito.ArgumentMatchers.any(), eq(10), eq(0));
        verify(ci).registerForNotAvailable(handler.capture(), eq(11), eq(0));
        // what 10 was registered for the available event and must not produce a broadcast. what
        // 11, registered for not-available, must produce one.
        handler.getValue().obtainMessage(10).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        handler.getValue().obtainMessage(11, 0).sendToTarget();
        assertModemResetSent();
    }
}
