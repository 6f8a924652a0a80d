/*
 * Runs the real splash without starting a gateway of its own, so where it goes depends on whatever
 * answers at DataBean's default addresses; it asserts nothing and passes either way.
 */
package com.prinovik.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: the phone (here Robolectric) launches LauncherActivity against the gateway at
 * DataBean's default addresses; the splash routes after its delay and this prints where it went.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = null;
        // Polls up to 100 times at 100 ms, about 10 s, sleeping so network replies can arrive,
        // then idling the main looper to run what they posted.
        for (int waited = 0; next == null && waited < 100; waited++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // Prints the started activity's class name, or nothing, and the latest toast if there is
        // one.
        System.out.println("LauncherActivity opened " + (next == null ? "nothing" : next.getComponent().getClassName())
                + (ShadowToast.getTextOfLatestToast() == null ? "" : " (toast: " + ShadowToast.getTextOfLatestToast() + ")"));
    }
}
