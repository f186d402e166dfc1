/*
 * Robolectric tests of the short-video tab. Each category page holds a vertical ViewPager2 of
 * clips and ads backed by InstantAdapter. Helpers open MainActivity on this tab, find a category's
 * feed once its adapter has items, list the adapter's data as play links with ads shown as "ad",
 * and reach a page's view holder and its player. The tests cover playback and preloading, loading
 * more at the end of the list, favourites, the avatar and album card, draw ads, finished clips, an
 * empty category, a replaced list, and pausing when the tab or the screen is left. setUp clears
 * favourites and switches ads off; tests that need ads switch them on before opening the screen.
 */
package com.cydarex.qkmovie.ui.instant;

import static com.cydarex.qkmovie.TestServer.waitUntil;
import static com.cydarex.qkmovie.ui.video.Playback.clipUrl;
import static com.cydarex.qkmovie.ui.video.Playback.plays;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.mediaplayer.player.AVideoView;
import com.cydarex.qkmovie.MainActivity;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.TestServer;
import com.cydarex.qkmovie.bean.AdItemType;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;
import com.cydarex.qkmovie.ui.album.AlbumActivity;
import com.cydarex.qkmovie.ui.rank.RankFragment;
import com.cydarex.qkmovie.ui.video.Playback;
import com.cydarex.qkmovie.ui.video.VideoActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.common.player.preload.PreloadManager;
import app.storage.LocalCache;
import io.reactivex.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class InstantHomeFragmentTest {

    @Before
    public void setUp() throws Exception {
        Playback.start();
        LocalCache.getInstance().clearFavorites();
        TestServer.adSwitch(0);
    }

    /** The main screen, on its short-video tab. */
    private static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.showTab(main, InstantHomeFragment.class);
        return main;
    }

    private static InstantHomeFragment instant(MainActivity main) {
        return (InstantHomeFragment) main.getSupportFragmentManager().findFragmentByTag(InstantHomeFragment.class.getName());
    }

    /** The feed of the category page at the position, once it lists its clips. */
    private static ViewPager2 feed(MainActivity main, int position) {
        ViewPager pager = instant(main).viewPager;
        waitUntil(() -> {
            ViewPager2 feed = TestServer.pageView(pager, position, R.id.instant_video_vp);
            return feed != null && feed.getAdapter().getItemCount() > 0;
        });
        return TestServer.pageView(pager, position, R.id.instant_video_vp);
    }

    private static List<AdItemType> items(ViewPager2 feed) {
        return ((InstantAdapter) feed.getAdapter()).getData();
    }

    private static List<String> playLinks(ViewPager2 feed) {
        List<String> links = new ArrayList<>();
        for (AdItemType item : items(feed)) {
            // Item type 2 marks a clip; any other type is listed as "ad".
            links.add(item.getItemType() == 2 ? ((PlayEpisodesModel) item.getT()).getPlayLink() : "ad");
        }
        return links;
    }

    /** The page at the position, once it is laid out. */
    private static BaseViewHolder page(ViewPager2 feed, int position) {
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, so holders are
        // looked up there.
        RecyclerView pages = (RecyclerView) feed.getChildAt(0);
        waitUntil(() -> pages.findViewHolderForAdapterPosition(position) != null);
        return (BaseViewHolder) pages.findViewHolderForAdapterPosition(position);
    }

    /** The player, which goes into the page that plays. */
    private static AVideoView player(ViewPager2 feed, int position) {
        // Reads index 1 of the page's container, so this is meaningful only for the page that is
        // playing, once the player has been added there.
        return (AVideoView) ((ViewGroup) page(feed, position).getView(R.id.instant_video_container)).getChildAt(1);
    }

    /** The cached copy of the clip, once the preloader has it whole. */
    private static String cached(MainActivity main, String playLink) {
        PreloadManager preload = PreloadManager.getInstance(main);
        // getPlayUrl returns the network address unchanged until the file is cached whole, then a
        // local path; the wait ends at that change.
        waitUntil(() -> !preload.getPlayUrl(clipUrl(playLink)).equals(clipUrl(playLink)));
        return preload.getPlayUrl(clipUrl(playLink));
    }

    @Test
    public void categoryFeedPlaysTheShownClipPreloadsTheNextAndLoadsTheNextPageAtTheEnd() throws Exception {
        MainActivity main = open();
        TabLayout tabs = instant(main).homeTopTabLayout;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("精选", "高分", "剧情", "喜剧", "动作", "惊悚"), titles);

        ViewPager2 feed = feed(main, 0);
        waitUntil(() -> plays(clipUrl("c01")));
        // 15 items after the first load: one page of clips and no ad, since setUp switched ads
        // off.
        assertEquals(15, items(feed).size());
        // the next clips are fetched into the cache while this one plays, and played from there
        String cached = cached(main, "c02");
        assertTrue(cached.startsWith(main.getCacheDir().getPath()));
        try (InputStream served = new URL(clipUrl("c02")).openStream()) {
            // Comparing every byte with what the server serves proves that the cached copy is
            // complete.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(Paths.get(cached)));
        }
        Playback.swipe(feed, 1);
        // After the swipe the player must use the cached path, not the network address.
        waitUntil(() -> plays(cached));

        // Waits until c12, the clip at index 11, is cached before swiping to it; the swipe there,
        // four pages before the end of 15, loads the next page.
        cached(main, "c12");
        Playback.swipe(feed, 11);
        waitUntil(() -> items(feed).size() == 16);
        // The next page added one clip, c16, at index 15.
        assertEquals("c16", playLinks(feed).get(15));

        tabs.getTabAt(1).select();
        ViewPager2 high = feed(main, 1);
        waitUntil(() -> plays(clipUrl("c02")));
        // Only four clips belong to 高分, and its feed starts with c02.
        assertEquals(Arrays.asList("c02", "c06", "c13", "c17"), playLinks(high));
    }

    @Test
    public void favouriteAvatarAndAlbumCardOfAClip() {
        MainActivity main = open();
        ViewPager2 feed = feed(main, 0);
        waitUntil(() -> plays(clipUrl("c01")));
        BaseViewHolder page = page(feed, 0);

        View favourite = page.getView(R.id.av_full_btn_favorite);
        favourite.performClick();
        // The favourite is stored under t01, flagged as instant, with the clip as its current
        // episode.
        AlbumModel album = LocalCache.getInstance().findFavoriteByAlbumId("t01");
        assertTrue(album.isInstant());
        assertEquals("c01", album.getmCurrPlayEpisodes().getPlayLink());
        assertTrue(favourite.isSelected());
        favourite.performClick();
        assertNull(LocalCache.getInstance().findFavoriteByAlbumId("t01"));
        assertFalse(favourite.isSelected());

        page.getView(R.id.av_full_image_head).performClick();
        Intent author = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), author.getComponent().getClassName());
        // The clip reaches the author page as the model extra, with its play link and author id.
        PlayEpisodesModel clip = (PlayEpisodesModel) author.getSerializableExtra("model");
        assertEquals("c01", clip.getPlayLink());
        assertEquals("u01", clip.getAuthorId());

        // the album card shows after five seconds of the clip
        View card = page.getView(R.id.av_full_album_info);
        assertEquals(View.GONE, card.getVisibility());
        Playback.advance(5000);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("星河守望者", ((TextView) page.getView(R.id.av_full_album_title)).getText().toString());
        // The card opens album 1001 in the full player.
        card.performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("1001", ((AlbumModel) video.getSerializableExtra("PlayActivity")).getAlbumId());
    }

    @Test
    public void favouriteAndAvatarOfAClipOfNoAlbum() throws Exception {
        JsonObject data = TestServer.data();
        data.getAsJsonArray("clips").get(0).getAsJsonObject().remove("albumId");
        TestServer.save(data);
        MainActivity main = open();
        BaseViewHolder page = page(feed(main, 0), 0);

        page.getView(R.id.av_full_btn_favorite).performClick();
        // The favourite is still found under t01 after albumId was removed, so that key does not
        // come from the removed field.
        assertEquals("c01", LocalCache.getInstance().findFavoriteByAlbumId("t01").getmCurrPlayEpisodes().getPlayLink());
        page.getView(R.id.av_full_image_head).performClick();
        assertEquals(AlbumActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withAdsOnADrawAdComesAfterTheFirstFifteenClips() throws Exception {
        TestServer.adSwitch(1);
        MainActivity main = open();
        ViewPager2 feed = feed(main, 0);
        waitUntil(() -> plays(clipUrl("c01")));
        // The swipe to index 10 triggers the next load. With ads on, what arrives at index 15 is
        // the ad, and its request is logged as an analytics event.
        Playback.swipe(feed, 10);
        waitUntil(() -> items(feed).size() == 16);
        assertEquals("ad", playLinks(feed).get(15));
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.startsWith("onEvent ad_request")));

        Playback.swipe(feed, 15);
        ViewGroup ad = page(feed, 15).getView(R.id.av_ad_view);
        // The ad view fills once the ad arrives, with one child carrying the text.
        waitUntil(() -> ad.getChildCount() == 1);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("广告", ((TextView) ad.getChildAt(0)).getText().toString());
        // the clips of the next page come after the ad
        waitUntil(() -> items(feed).size() == 17);
        assertEquals("c16", playLinks(feed).get(16));
    }

    @Test
    public void aFinishedClipGivesWayToTheNext() {
        MainActivity main = open();
        ViewPager2 feed = feed(main, 0);
        waitUntil(() -> plays(clipUrl("c01")));
        // Seeks to 599 s; two more seconds on the clock are enough for the clip to end. The feed
        // then turns to item 1 and c02 plays.
        player(feed, 0).seekTo(599_000);
        Playback.advance(2000);
        waitUntil(() -> plays(clipUrl("c02")));
        assertEquals(1, feed.getCurrentItem());
    }

    @Test
    public void aCategoryOfNoClipsShowsAnEmptyFeed() throws Exception {
        JsonObject data = TestServer.data();
        for (JsonElement clip : data.getAsJsonArray("clips")) {
            // Removing 高分 from every clip's types leaves that category with no clips.
            clip.getAsJsonObject().getAsJsonArray("types").remove(new JsonPrimitive("高分"));
        }
        TestServer.save(data);
        // what the app's answers throw on the main thread, which would end it
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            MainActivity main = open();
            waitUntil(() -> plays(clipUrl("c01")));
            instant(main).homeTopTabLayout.getTabAt(1).select();
            // There is no item count to wait for, so the test sleeps in real time for the answer
            // and then runs the main looper's queued work.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            ViewPager2 high = TestServer.pageView(instant(main).viewPager, 1, R.id.instant_video_vp);
            assertEquals(0, high.getAdapter().getItemCount());
        } finally {
            // Reset in finally so that the capturing handler does not outlive this test.
            RxJavaPlugins.setErrorHandler(null);
        }
        // Checked after the reset, so any error captured while the category loaded fails the test
        // here.
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void quickSwipesAskForOnePageAndOneAdAtATime() throws Exception {
        // Forty more clips for u01 give the feed enough pages to keep loading.
        Playback.addClips("u01", 40);
        TestServer.adSwitch(1);
        MainActivity main = open();
        ViewPager2 feed = feed(main, 0);
        waitUntil(() -> plays(clipUrl("c01")));
        // two swipes before the next page and the ad come
        Playback.swipe(feed, 11);
        Playback.swipe(feed, 12);
        // 31 = 15 from the first page + the ad + 15 from the next. Both swipes came before either
        // answer, yet only one page and one ad were added.
        waitUntil(() -> items(feed).size() == 31);
        // Waiting again and counting a second time shows that no extra page or ad arrived late.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31, items(feed).size());
        assertEquals(Arrays.asList("c15", "ad", "c16", "x001"), playLinks(feed).subList(14, 18));
        Playback.swipe(feed, 16);
        Playback.swipe(feed, 17);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Two swipes further on, only one more item arrives: a second ad at index 21, for 32 in
        // all.
        assertEquals(32, items(feed).size());
        assertEquals("ad", playLinks(feed).get(21));
    }

    /** Clips of the given play links, as the server gives them. */
    private static List<AdItemType> clips(String... playLinks) {
        // Builds each clip from JSON, as the server's answer is parsed, and wraps it as item type
        // 2.
        List<AdItemType> clips = new ArrayList<>();
        for (String playLink : playLinks) {
            JsonObject clip = new JsonObject();
            clip.addProperty("videoId", "v" + playLink);
            clip.addProperty("playLink", playLink);
            clip.addProperty("videoName", "作者" + playLink);
            clip.addProperty("authorIcon", "http://127.0.0.1:8765/img/u01.jpg");
            clip.addProperty("picH", "http://127.0.0.1:8765/img/" + playLink + "_h.jpg");
            clips.add(new AdItemType(new Gson().fromJson(clip, PlayEpisodesModel.class), 2));
        }
        return clips;
    }

    @Test
    public void aNewListTakesThePlaceOfTheOneTheFeedWasMadeWith() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView pages = new RecyclerView(activity);
        pages.setLayoutManager(new LinearLayoutManager(activity));
        InstantAdapter adapter = new InstantAdapter(clips("c01", "c02", "c03"), 2);
        pages.setAdapter(adapter);
        activity.setContentView(pages);
        // Lets the first layout run, so the three clips are bound before the list is replaced.
        shadowOf(Looper.getMainLooper()).idle();
        // updateList replaces the whole list, so the count drops from three to two.
        adapter.updateList(clips("c04", "c05"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getItemCount());
        // The name shows the videoName with an @ in front: 作者c04 becomes @作者c04.
        assertEquals("@作者c04", ((TextView) pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.av_full_name)).getText().toString());
    }

    @Test
    public void leavingTheTabPausesTheClipAndComingBackPlaysItAgain() {
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        TestServer.showTab(main, InstantHomeFragment.class);
        waitUntil(() -> plays(clipUrl("c01")));
        TestServer.showTab(main, RankFragment.class);
        // Switching to another tab stops the clip, and returning starts it again.
        assertFalse(plays(clipUrl("c01")));
        TestServer.showTab(main, InstantHomeFragment.class);
        waitUntil(() -> plays(clipUrl("c01")));
        // on another category, its clip plays again when the screen comes back to the front
        instant(main).homeTopTabLayout.getTabAt(1).select();
        waitUntil(() -> plays(clipUrl("c02")));
        screen.pause();
        // Pausing the screen stops the other category's clip; after the resume, half a second on
        // the clock lets it start again.
        assertFalse(plays(clipUrl("c02")));
        screen.resume();
        Playback.advance(500);
        waitUntil(() -> plays(clipUrl("c02")));
    }
}
