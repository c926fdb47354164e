package hu.dravalor.tippmix.ui.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The splash opens the active-coupons screen after its delay, unless Back left it first.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Waits up to three seconds of real time for the splash thread's post, running the main
     * looper meanwhile, and returns the activity the splash started, or null.
     */
    private static Intent awaitStarted(SplashActivity splash) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(splash).getNextStartedActivity();
            if (started != null) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void opensActiveCouponsAfterDelay() throws InterruptedException {
        long start = System.currentTimeMillis();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        SplashActivity splash = controller.get();
        assertNull(shadowOf(splash).peekNextStartedActivity());
        controller.start().resume().visible();

        Intent started = awaitStarted(splash);

        assertEquals(ActiveCouponsActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(System.currentTimeMillis() - start >= 1400);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringSplashKeepsAppClosed() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();

        splash.onBackPressed();

        assertTrue(splash.isFinishing());
        assertNull(awaitStarted(splash));
    }
}
