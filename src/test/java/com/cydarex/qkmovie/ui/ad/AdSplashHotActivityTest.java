/*
 * Tests the splash ad shown when the app returns from the background. With ads off a return starts
 * nothing. With ads on it starts AdSplashHotActivity, which ignores back and finishes by itself
 * without starting the main screen again. With no ad providers it closes about a second after
 * opening.
 */
package com.cydarex.qkmovie.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.cydarex.qkmovie.App;
import com.cydarex.qkmovie.MainActivity;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.TestServer;
import com.cydarex.qkmovie.ui.video.Playback;
import com.ifmvo.togetherad.core.TogetherAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdSplashHotActivityTest {

    @Test
    public void backFromBackgroundShowsSplashAdThatIgnoresBackAndClosesWhenDismissed() {
        App.getInstance().initAfterAgreement();
        TestServer.adSwitch(0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Pause, stop, restart and resume imitate leaving the app and coming back to it.
        main.pause().stop().restart().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        TestServer.adSwitch(1);
        // The same round trip with the saved switch at 1 must start the splash screen.
        main.pause().stop().restart().resume();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AdSplashHotActivity.class.getName(), next.getComponent().getClassName());
        AdSplashHotActivity splash = Robolectric.buildActivity(AdSplashHotActivity.class, next).setup().get();
        assertTrue(((ViewGroup) splash.findViewById(R.id.adContainer)).getChildCount() > 0);
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        // Six seconds on the test clock let the ad end, and finishing must not start MainActivity
        // again.
        Playback.advance(6000);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void closesOneSecondAfterEveryProviderFails() {
        TogetherAd.INSTANCE.getMProviders().clear();
        AdSplashHotActivity splash = Robolectric.buildActivity(AdSplashHotActivity.class).setup().get();
        // With every provider removed, no ad can load; the screen is still open at 900 ms and
        // finished by 1100 ms, which brackets the close between the two.
        Playback.advance(900);
        assertFalse(splash.isFinishing());
        Playback.advance(200);
        assertTrue(splash.isFinishing());
    }
}
