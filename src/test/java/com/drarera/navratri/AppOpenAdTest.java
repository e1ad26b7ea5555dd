package com.drarera.navratri;

import static com.drarera.navratri.DarshanActivityTest.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import config.AdConfig;

/** In a class of its own: ProcessLifecycleOwner is one per process. */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {

    @Test
    public void appOpenAdShowsEachTimeTheAppComesToTheForeground() {
        // The host's part: the manifest's lifecycle-process provider.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        pass(100);
        assertEquals(0, AdConfig.getAppOpenShownCount());

        for (int shown = 1; shown <= 2; shown++) {
            controller.pause().stop();
            pass(1000);
            controller.restart().resume(); // restart starts the activity too
            assertEquals(shown, AdConfig.getAppOpenAttemptCount());
            assertEquals(shown, AdConfig.getAppOpenShownCount());
            assertTrue(MyApplication.isAdShowing);
            pass(100);
            assertFalse(MyApplication.isAdShowing);
        }
    }
}
