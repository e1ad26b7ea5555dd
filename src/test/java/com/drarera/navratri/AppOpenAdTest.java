/*
 * Takes MainActivity through four background-to-foreground cycles. Each of the first three must
 * show an app-open ad and raise both Prefs counters, while the fourth, past AdConfig's limit of
 * three, shows none.
 */
package com.drarera.navratri;

import static com.drarera.navratri.DarshanActivityTest.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
    public void appOpenAdShowsEachTimeTheAppComesToTheForegroundUpToTheLimit() {
        // The host's part: the manifest's lifecycle-process provider.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets launch work run; the cold start itself shows no app-open ad.
        pass(100);
        assertEquals(0, AdConfig.getAppOpenShownCount());

        for (int start = 1; start <= 4; start++) { // the fourth is past the limit of three
            controller.pause().stop();
            pass(1000);
            controller.restart().resume(); // restart starts the activity too
            // The expected count is capped: starts 1, 2 and 3 give 1, 2 and 3, and start 4 still
            // gives 3.
            int shown = Math.min(start, AdConfig.getAppOpenLimit());
            assertEquals(shown, AdConfig.getAppOpenAttemptCount());
            assertEquals(shown, AdConfig.getAppOpenShownCount());
            // The flag is up right after resume only for starts within the limit.
            assertEquals(start == shown, MyApplication.isAdShowing);
            // Within 100 ms the ad has closed and the flag is down again.
            pass(100);
            assertFalse(MyApplication.isAdShowing);
        }
    }
}
