/*
 * Exercises the splash screen against the local test server: the first-launch agreement dialog,
 * the boot config it stores, the optional splash ad with its countdown and skip, and every path
 * that ends by opening MainActivity and finishing. Helpers edit the server's boot data before a
 * launch, mark the agreement as already accepted in the local cache, and wait for a started
 * MainActivity. Time-driven steps move the clock with Playback.advance. One test installs a
 * security manager so that the app's exit call becomes an exception it can catch, and tearDown
 * removes it again.
 */
package com.cydarex.qkmovie.ui.startup;

import static com.cydarex.qkmovie.TestServer.latestToast;
import static com.cydarex.qkmovie.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.cydarex.qkmovie.MainActivity;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.TestServer;
import com.cydarex.qkmovie.bean.AppConfigBean;
import com.cydarex.qkmovie.ui.user.UserWebViewActivity;
import com.cydarex.qkmovie.ui.video.Playback;
import com.google.gson.JsonObject;
import com.ifmvo.togetherad.core.TogetherAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.Arrays;

import app.storage.LocalCache;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts the server afresh, before any activity asks it for the boot config.
        TestServer.start();
    }

    @After
    public void tearDown() {
        // Clears the security manager one test installs, so System.exit and every other check
        // behave normally in later tests.
        System.setSecurityManager(null);
    }

    private static void acceptAgreement() {
        // With the flag saved in the stored config, the next launch skips the agreement dialog and
        // goes straight to the boot request.
        AppConfigBean config = LocalCache.getInstance().getAppConfig("");
        config.setConfirmUserAgreement(true);
        LocalCache.getInstance().saveAppConfig(config);
    }

    private static void bootWithAdSwitchOne() throws Exception {
        JsonObject data = TestServer.data();
        // Changes only adSwitch in the boot object the server returns; the first test shows the
        // unchanged data gives 0 and no splash ad.
        data.getAsJsonObject("boot").addProperty("adSwitch", 1);
        TestServer.save(data);
    }

    /** Starts after the agreement with adSwitch 1 and waits until the splash ad shows. */
    private static StartupActivity showSplashAd() throws Exception {
        bootWithAdSwitchOne();
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Confirming the agreement starts the boot request and, with adSwitch 1, the ad load.
        ShadowDialog.getLatestDialog().findViewById(R.id.first_start_btn_confirm).performClick();
        ViewGroup adView = activity.findViewById(R.id.start_ad_view);
        // The ad counts as shown once its container holds at least one child view.
        waitUntil(() -> adView.getChildCount() > 0);
        return activity;
    }

    private static void assertOpensMain(StartupActivity activity) {
        // Peeking leaves the intent in place, so the next line can still take and check it; the
        // splash must also be finishing, so it does not stay under main.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchShowsAgreementThenStoresBootConfigAndOpensMain() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.first_start_webview);
        // The agreement text is loaded from a bundled asset page, not from the server.
        assertEquals("file:///android_asset/protocol.html", shadowOf(page).getLastLoadedUrl());

        dialog.findViewById(R.id.first_start_btn_confirm).performClick();
        assertOpensMain(activity);
        // adSwitch 0: no splash ad
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.start_ad_view)).getChildCount());
        AppConfigBean config = LocalCache.getInstance().getAppConfig("");
        assertTrue(config.isConfirmUserAgreement());
        assertEquals(0, config.getAdSwitch());
        // The auth code and hot words come from the server's boot response and are saved together
        // with the agreement flag.
        assertEquals("standin-auth-code", config.getFengxingAuthCode());
        assertEquals(Arrays.asList("流浪地球", "狂飙", "三体"), LocalCache.getInstance().getSearchHotWords(null));

        // the agreement is remembered: the next launch goes straight on
        StartupActivity second = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // The latest dialog is still the first launch's object, so the second launch showed no new
        // agreement dialog.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        assertOpensMain(second);
    }

    @Test
    public void splashAdCountsDownThenOpensMainWhenDismissed() throws Exception {
        StartupActivity activity = showSplashAd();
        TextView time = activity.findViewById(R.id.ad_skip_time);
        // The countdown starts at 5s and drops by one for each second of advanced time.
        assertEquals("5s", time.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_skip_text).getVisibility());
        Playback.advance(1000);
        assertEquals("4s", time.getText().toString());
        // One second in, nothing has been started yet.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Playback.advance(5000);
        assertOpensMain(activity);
        // After 6000 ms in all, the label last set shows the skip string with 1, the final count
        // before main opens.
        assertEquals(activity.getString(R.string.skip, 1), activity.startTimeUp.getText().toString());
    }

    @Test
    public void skippingTheSplashAdOpensMain() throws Exception {
        StartupActivity activity = showSplashAd();
        ((View) activity.findViewById(R.id.ad_skip_time).getParent()).performClick();
        assertOpensMain(activity);
        // the sticky close event is gone: a later start asks for its boot config and ad again
        StartupActivity next = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Nothing is started right away: the new splash does not jump to main, and it loads a
        // fresh ad.
        assertNull(shadowOf(next).getNextStartedActivity());
        waitUntil(() -> ((ViewGroup) next.findViewById(R.id.start_ad_view)).getChildCount() > 0);
    }

    @Test
    public void everyProviderFailingOpensMainOneSecondLater() throws Exception {
        bootWithAdSwitchOne();
        acceptAgreement();
        // With no ad providers left, the ad request fails at once.
        TogetherAd.INSTANCE.getMProviders().clear();
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Waiting until adSwitch 1 is stored makes sure the boot config has arrived before the
        // clock moves.
        waitUntil(() -> LocalCache.getInstance().getAppConfig("").getAdSwitch() == 1);
        // Main must not open within 900 ms of that point, but it must open by 1100 ms.
        Playback.advance(900);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Playback.advance(200);
        assertOpensMain(activity);
    }

    @Test
    public void builtInHotWordsWhenServerSendsNone() throws Exception {
        JsonObject data = TestServer.data();
        data.getAsJsonObject("boot").remove("searchHot");
        TestServer.save(data);
        acceptAgreement();
        assertOpensMain(Robolectric.buildActivity(StartupActivity.class).setup().get());
        // Without searchHot in the boot data, these three built-in words are stored instead.
        assertEquals(Arrays.asList("想看什么就有什么", "热门影视想看就看", "全网影视尽在乐映"),
                LocalCache.getInstance().getSearchHotWords(null));
    }

    @Test
    public void agreementLinksOpenTheirPagesAndCancellingTwiceLeaves() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The bridge the agreement page registers under the name "action" is fetched and called
        // directly, as the page's links would call it.
        StartFirstPopupView.JsBridge bridge = (StartFirstPopupView.JsBridge)
                shadowOf((WebView) dialog.findViewById(R.id.first_start_webview)).getJavascriptInterface("action");

        bridge.jumpS();
        UserWebViewActivity licence = Robolectric.buildActivity(UserWebViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("用户许可协议", licence.webViewHeaderTitle.getText().toString());
        assertTrue(shadowOf(licence.webView).getLastLoadedUrl().contains("privacy.html"));
        bridge.jumpT();
        UserWebViewActivity privacy = Robolectric.buildActivity(UserWebViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("隐私政策", privacy.webViewHeaderTitle.getText().toString());

        dialog.findViewById(R.id.first_start_btn_cancel).performClick();
        waitUntil(() -> "再按一次退出应用".equals(latestToast()));
        // checkPermission allows everything, including the reset in tearDown; only checkExit
        // throws, and it puts the exit status in the message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(R.id.first_start_btn_cancel).performClick();
            // This AssertionError is not a SecurityException, so it escapes the catch and fails
            // the test when the second cancel does not exit.
            throw new AssertionError("the second cancel should leave the app");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
    }

    @Test
    public void bootRequestDroppedByAPauseOrFailingStillOpensMain() throws Exception {
        acceptAgreement();
        // left before the boot config came: back on the splash it is asked again
        ActivityController<StartupActivity> left = Robolectric.buildActivity(StartupActivity.class)
                .create().start().resume().pause();
        left.resume();
        assertOpensMain(left.get());

        // With the server stopped the boot request fails and a toast reports it, yet main still
        // opens.
        TestServer.stop();
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        waitUntil(() -> "初始化失败".equals(latestToast()));
        assertOpensMain(activity);
    }
}
