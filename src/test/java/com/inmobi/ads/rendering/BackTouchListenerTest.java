/*
 * Drives BackTouchListener with synthetic touch events on a plain View inside a Robolectric
 * InMobiAdActivity. The tests check the view's background colour, the back navigation through
 * history, and the activity's closing state. touch builds a MotionEvent at the origin with only
 * the action set.
 */
package com.inmobi.ads.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackTouchListenerTest {

    private static boolean touch(BackTouchListener listener, View button, int action) {
        return listener.onTouch(button, MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void releaseGoesBackInTheWebViewWhenItCan() {
        InMobiAdActivity activity = Robolectric.buildActivity(InMobiAdActivity.class).setup().get();
        shadowOf(activity.l).pushEntryToHistory("https://example.com/ad");
        shadowOf(activity.l).pushEntryToHistory("https://example.com/landing");
        View button = new View(activity);
        BackTouchListener listener = new BackTouchListener(activity);

        // Press and release both return true, consuming the event; the press sets one background
        // colour and the release another.
        assertTrue(touch(listener, button, MotionEvent.ACTION_DOWN));
        assertEquals(0xFF00FFFF, ((ColorDrawable) button.getBackground()).getColor());
        assertTrue(touch(listener, button, MotionEvent.ACTION_UP));
        assertEquals(0xFF888888, ((ColorDrawable) button.getBackground()).getColor());
        // With two entries pushed into the history, the release steps back exactly once, and the
        // activity neither closes nor finishes.
        assertEquals(1, shadowOf(activity.l).getGoBackInvocations());
        assertFalse(activity.closing);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void releaseWithoutHistoryClosesAndFinishes() {
        InMobiAdActivity activity = Robolectric.buildActivity(InMobiAdActivity.class).setup().get();
        // With no history a release alone is enough: nothing steps back, closing is set and the
        // activity finishes.
        touch(new BackTouchListener(activity), new View(activity), MotionEvent.ACTION_UP);
        assertEquals(0, shadowOf(activity.l).getGoBackInvocations());
        assertTrue(activity.closing);
        assertTrue(activity.isFinishing());
    }
}
