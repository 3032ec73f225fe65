package com.miui.vsimcore.base;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VsimCoreAppTest {

    @Test
    public void hostCreatesTheAppFromTheManifest() {
        assertSame(RuntimeEnvironment.getApplication(), VsimCoreApp.getInstance());
    }
}
