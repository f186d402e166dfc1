/*
 * Robolectric tests of the web-based episode screens, PlayerWebActivity and
 * VideoPlayerWebActivity. Each is started with a PlayEpisodesModel extra and is expected to load
 * its link in a WebView, show the episode name as the title, and destroy the WebView along with
 * the screen. The routing test calls the WebViewClient's shouldOverrideUrlLoading: web links stay
 * in the page, app links go to an installed handler, and links no app handles go to a market
 * details page. installLinkHandler and installMarket prepare the package manager and Build.BRAND
 * so those routes resolve.
 */
package com.cydarex.qkmovie.ui.video;

import static com.cydarex.qkmovie.TestServer.latestToast;
import static com.cydarex.qkmovie.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoWebTest {
    private Activity list;

    @Before
    public void setUp() throws Exception {
        Playback.start();
        list = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds an episode with only a name and a play link, the two fields these tests check on
     * screen.
     */
    private static PlayEpisodesModel episode(String name, String link) {
        PlayEpisodesModel episode = new PlayEpisodesModel();
        episode.setName(name);
        episode.setPlayLink(link);
        return episode;
    }

    @Test
    public void webPaneOpensTheEpisodeLinkInPlayerWebActivity() {
        VideoActivity activity = Playback.open(list, "1005");
        // The wait lasts until the web-pane button exists, since it may appear only after the
        // screen's data loads.
        waitUntil(() -> activity.findViewById(R.id.player_btn_webview) != null);
        activity.findViewById(R.id.player_btn_webview).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerWebActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlayerWebActivity> screen = Robolectric.buildActivity(PlayerWebActivity.class, intent).setup();
        PlayerWebActivity web = screen.get();
        WebView page = web.webView;
        // The episode link is loaded and the header shows the episode's name.
        assertEquals("https://vod.example.org/play/1005/1.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("正片", web.webViewHeaderTitle.getText().toString());
        // Tearing the screen down through destroy must also destroy its WebView.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    /** An app on the device that opens "vodapp:" links. */
    private static void installLinkHandler() {
        // Registers an activity with a VIEW filter for the vodapp scheme and the DEFAULT and
        // BROWSABLE categories, so an implicit vodapp intent resolves to it.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName handler = new ComponentName("com.example.vod", "com.example.vod.Play");
        packages.addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("vodapp");
        packages.addIntentFilterForActivity(handler, filter);
    }

    /** The phone's brand market, which shows app pages. */
    private static void installMarket() {
        // Build.BRAND is set by reflection because the market package chosen depends on the brand.
        // The activity registered here answers market: links.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName market = new ComponentName("com.xiaomi.market", "com.xiaomi.market.Details");
        packages.addActivityIfNotPresent(market);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        packages.addIntentFilterForActivity(market, filter);
    }

    @Test
    public void appLinksGoToTheSystemAndUnknownOnesToTheMarket() {
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, starting an intent that no activity resolves throws, so every
        // route below must reach a registered activity.
        shadowOf(app).checkActivities(true);
        installLinkHandler();
        installMarket();
        Intent start = new Intent(app, PlayerWebActivity.class)
                .putExtra("playScreenKey", episode("第1集", "https://vod.example.org/play/1003/1.html"));
        PlayerWebActivity web = Robolectric.buildActivity(PlayerWebActivity.class, start).setup().get();
        WebViewClient client = shadowOf(web.webView).getWebViewClient();

        // An https link returns false, which leaves the WebView to load it itself.
        assertFalse(client.shouldOverrideUrlLoading(web.webView, "https://vod.example.org/play/1003/2.html"));

        assertTrue(client.shouldOverrideUrlLoading(web.webView, "intent://play/1#Intent;scheme=vodapp;package=com.example.vod;end"));
        assertEquals(Uri.parse("vodapp://play/1"), shadowOf(web).getNextStartedActivity().getData());

        // A direct vodapp link is started as it is.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "vodapp://play/2"));
        assertEquals(Uri.parse("vodapp://play/2"), shadowOf(web).getNextStartedActivity().getData());

        // No app handles otherapp, so a market details intent is started through the application
        // context and bound to the brand's market package.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "otherapp://play/3"));
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("com.xiaomi.market", market.getPackage());
        assertEquals(Uri.parse("market://details?id=com.m1905.mobilefree"), market.getData());

        // a brand without a market of its own: the page goes to any market there is
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Acme");
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "otherapp://play/4"));
        market = shadowOf(app).getNextStartedActivity();
        // This time the intent carries no package, so any installed market can take it.
        assertNull(market.getPackage());
        assertEquals(Uri.parse("market://details?id=com.m1905.mobilefree"), market.getData());
    }

    @Test
    public void videoPlayerWebActivityLoadsTheLinkOfItsExtras() {
        // VideoPlayerWebActivity reads the same model under its PLAY_SCREEN_KEY extra.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerWebActivity.class)
                .putExtra(VideoPlayerWebActivity.PLAY_SCREEN_KEY, episode("第2集", "https://vod.example.org/play/1003/2.html"));
        ActivityController<VideoPlayerWebActivity> screen = Robolectric.buildActivity(VideoPlayerWebActivity.class, start).setup();
        VideoPlayerWebActivity web = screen.get();
        WebView page = web.webView;
        assertEquals("https://vod.example.org/play/1003/2.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("第2集", web.webViewHeaderTitle.getText().toString());
        // The header's back button finishes the screen before the lifecycle is torn down.
        web.btnBack.performClick();
        assertTrue(web.isFinishing());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test
    public void linkThatIsNoUrlLoadsNothing() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PlayerWebActivity.class)
                .putExtra("playScreenKey", episode("第1集", "e1003a01"));
        PlayerWebActivity web = Robolectric.buildActivity(PlayerWebActivity.class, start).setup().get();
        waitUntil(() -> "不是正确的URL".equals(latestToast()));
        assertNull(shadowOf(web.webView).getLastLoadedUrl());
    }
}
