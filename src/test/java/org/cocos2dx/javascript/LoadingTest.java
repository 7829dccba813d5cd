/*
 * Robolectric tests of Loading's overlay, driven through StartApp.call. In show, the first number
 * is the seconds before the animation appears. The second is the seconds a tap must then wait
 * before it closes the overlay; 0 means a tap never closes it.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.StartApp.call;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.nord.shield.vpn.R;

import java.lang.reflect.Field;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {
    private View animation;
    private View close;

    /** Loading keeps its overlay in static fields: each test builds it anew on its own activity. */
    static void resetLoading() throws Exception {
        // Cancelling a leftover timer stops an earlier test's delay from firing into this test's
        // overlay.
        TimerTask pending = (TimerTask) setStatic("mTimerTask", null);
        if (pending != null) pending.cancel();
        setStatic("mIsShow", false);
    }

    /**
     * Sets a private static of Loading by name and returns its old value; the name must match one
     * of Loading's fields, or getDeclaredField throws.
     */
    private static Object setStatic(String name, Object value) throws Exception {
        Field field = Loading.class.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    @Before
    public void startActivity() throws Exception {
        resetLoading();
        GameActivity activity = Robolectric.setupActivity(GameActivity.class);
        animation = activity.findViewById(R.id.loadingLottieAnimationView);
        close = activity.findViewById(R.id.loading_close_img);
    }

    /** Waits past the show delay of 1 s, then lets the timeout's UI work run. */
    private static void timeout() throws Exception {
        // A real sleep is needed because the delay runs on a TimerTask thread, outside the main
        // looper.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showRevealsTheAnimationAfterTheDelayAndCloseHides() throws Exception {
        assertFalse(close.isShown());
        call("show 1 0");
        assertTrue(close.isShown());
        assertFalse(animation.isShown());
        timeout();
        assertTrue(animation.isShown());
        close.performClick();
        assertTrue("a delay of 0 never closes on a tap", close.isShown());
        call("close");
        assertFalse(close.isShown());
    }

    @Test
    public void aTapClosesOnlyOnceTheDelayHasPassedSinceTheTimeout() throws Exception {
        call("show 1 1");
        // Before the animation shows, a tap does nothing.
        close.performClick();
        timeout();
        // At about 1.5 s the timeout has only just passed, so with a 1 s wait this tap is ignored.
        close.performClick();
        assertTrue(animation.isShown());
        Thread.sleep(1100);
        // By now more than 1 s has passed since the timeout, so the tap closes the overlay.
        close.performClick();
        assertFalse(close.isShown());
    }

    @Test
    public void aRecreatedActivityShowsItsOwnOverlay() throws Exception {
        // The @Before activity came first; show must reach the views of this newer one.
        GameActivity recreated = Robolectric.setupActivity(GameActivity.class);
        call("show 1 0");
        assertTrue(recreated.findViewById(R.id.loading_close_img).isShown());
    }
}
