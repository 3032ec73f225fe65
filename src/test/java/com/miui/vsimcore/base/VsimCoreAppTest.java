/*
 * Checks how the application object starts up under Robolectric. The first test checks that the
 * app built from the manifest is the one the static accessor returns. The second test runs the
 * app's onCreate in a process named as the phone process. It then checks that the app waits a
 * minute on the main looper before it registers with CommandsInterface for modem-reset event 1 and
 * stops VsimMonitorModemService. That test starts a real host process through bash, so bash must
 * be on the machine.
 */
package com.miui.vsimcore.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.android.internal.telephony.CommandsInterface;
import com.miui.vsimcore.Caller;
import com.miui.vsimcore.service.VsimMonitorModemService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class VsimCoreAppTest {

    @Test
    public void hostCreatesTheAppFromTheManifest() {
        assertSame(RuntimeEnvironment.getApplication(), VsimCoreApp.getInstance());
    }

    @Test
    public void phoneProcessRegistersForModemResetAfterAMinute() throws Exception {
        CommandsInterface ci = mock(CommandsInterface.class);
        Caller.phone(ci);
        // A process of this machine named as the phone process, which getProcessName reads.
        Process phoneProcess = new ProcessBuilder("bash", "-c", "exec -a com.android.phone cat").start();
        try {
            ShadowProcess.setPid((int) phoneProcess.pid());
            // Polls for up to 100 × 20 ms = 2 s, because the started process may not yet carry its
            // new name when start returns.
            for (int i = 0; i < 100 && !"com.android.phone".equals(VsimCoreApp.getProcessName()); i++) {
                Thread.sleep(20);
            }
            VsimCoreApp app = VsimCoreApp.getInstance();
            app.onCreate();

            // Idling 59 s and then 1 s brackets the delay: the registration must be absent at 59 s
            // and present at 60 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
            verify(ci, never()).registerForModemReset(any(), eq(1), any());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            verify(ci).registerForModemReset(any(Handler.class), eq(1), isNull());
            // The service that onCreate stops is the first one shadowOf(app) recorded as stopped.
            assertEquals(VsimMonitorModemService.class.getName(),
                    shadowOf(app).getNextStoppedService().getComponent().getClassName());
        } finally {
            // Kills the spawned cat, which would otherwise keep waiting on its input after the
            // test ends.
            phoneProcess.destroy();
        }
    }
}
