/*
 * Robolectric test of VideoShortActivity, the swipeable clip feed. It reaches the feed from an
 * author's clip list in AlbumActivity, then drives one long scenario through swiping, favouriting,
 * the album card, auto-advance, loading more clips and the back button. Test data is changed on
 * TestServer before any screen opens. Which clip is playing is checked by URL through
 * Playback.clipUrl and plays. The helpers page and playLink read the ViewPager2's inner
 * RecyclerView and the InstantAdapter's data.
 */
package com.cydarex.qkmovie.ui.video;

import static com.cydarex.qkmovie.TestServer.waitUntil;
import static com.cydarex.qkmovie.ui.video.Playback.clipUrl;
import static com.cydarex.qkmovie.ui.video.Playback.plays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.mediaplayer.player.AVideoView;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.TestServer;
import com.cydarex.qkmovie.bean.AdItemType;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;
import com.cydarex.qkmovie.ui.album.AlbumActivity;
import com.cydarex.qkmovie.ui.album.AlbumActivityTest;
import com.cydarex.qkmovie.ui.instant.InstantAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.storage.LocalCache;

@RunWith(RobolectricTestRunner.class)
public class VideoShortActivityTest {

    @Before
    public void setUp() throws Exception {
        Playback.start();
        // Favourites are cleared so the favourite checks start from an empty list.
        LocalCache.getInstance().clearFavorites();
    }

    private static BaseViewHolder page(ViewPager2 feed, int position) {
        // ViewPager2 keeps its pages in a RecyclerView as its first child. The wait lasts until
        // the holder for the adapter position is bound, since off-screen pages may not have one
        // yet.
        RecyclerView pages = (RecyclerView) feed.getChildAt(0);
        waitUntil(() -> pages.findViewHolderForAdapterPosition(position) != null);
        return (BaseViewHolder) pages.findViewHolderForAdapterPosition(position);
    }

    private static String playLink(ViewPager2 feed, int position) {
        List<AdItemType> items = ((InstantAdapter) feed.getAdapter()).getData();
        // The item at position must carry a PlayEpisodesModel, or the cast throws.
        return ((PlayEpisodesModel) items.get(position).getT()).getPlayLink();
    }

    @Test
    public void authorClipsFromTheTappedOneWithMoreAtTheEndFavouriteAlbumCardAndBack() throws Exception {
        // the author has more clips than his page's first hundred
        Playback.addClips("u01", 100);
        // and the 88th of them is of no album
        JsonObject data = TestServer.data();
        JsonArray clips = data.getAsJsonArray("clips");
        clips.get(clips.size() - 13).getAsJsonObject().remove("albumId");
        TestServer.save(data);
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the author's clip page through the AlbumActivityTest helpers and waits until it is
        // refreshed and has rows.
        AlbumActivity album = AlbumActivityTest.open(feed, AlbumActivityTest.clip("u01", 9));
        waitUntil(() -> album.refreshAlbum.getVisibility() == View.VISIBLE && album.recyclerViewAlbum.getChildCount() > 1);
        album.llSeeJustNow.performClick();
        // Tapping cell 10 after llSeeJustNow starts the feed. The intent it fires is replayed to
        // build the screen, which begins at item 9.
        AlbumActivityTest.cell(album, 10).performClick();
        Intent intent = shadowOf(album).getNextStartedActivity();
        VideoShortActivity screen = Robolectric.buildActivity(VideoShortActivity.class, intent).setup().get();
        ViewPager2 pager = screen.findViewById(R.id.instant_video_vp);
        waitUntil(() -> plays(clipUrl("c18")));
        assertEquals(9, pager.getCurrentItem());

        Thread.sleep(150);
        pager.setCurrentItem(10);
        waitUntil(() -> plays(clipUrl("x001")));
        BaseViewHolder page = page(pager, 10);
        // Favouriting the clip on page 10 stores its album t01 as an instant favourite, with that
        // clip as its current episode.
        page.getView(R.id.av_full_btn_favorite).performClick();
        AlbumModel favourite = LocalCache.getInstance().findFavoriteByAlbumId("t01");
        assertTrue(favourite.isInstant());
        assertEquals("x001", favourite.getmCurrPlayEpisodes().getPlayLink());

        // After 5000 ms the album card is showing. Tapping it opens VideoActivity with album 1001
        // in the PlayActivity extra.
        Playback.advance(5000);
        assertEquals(View.VISIBLE, page.getView(R.id.av_full_album_info).getVisibility());
        page.getView(R.id.av_full_album_info).performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("1001", ((AlbumModel) video.getSerializableExtra("PlayActivity")).getAlbumId());
        // a clip that ends gives way to the next
        ((AVideoView) ((ViewGroup) page.getView(R.id.instant_video_container)).getChildAt(1)).seekTo(599_000);
        // The clip is taken past its end by seeking to 599_000 ms and advancing 2000 ms, so the
        // pager moves to item 11, which plays x002.
        Playback.advance(2000);
        waitUntil(() -> plays(clipUrl("x002")));
        assertEquals(11, pager.getCurrentItem());

        // near the end of the hundred, the next clips of the author's collection come, once for
        // two swipes
        Thread.sleep(150);
        pager.setCurrentItem(96);
        pager.setCurrentItem(97);
        // Swiping to 96 and then 97 adds five clips, from 100 to 105. The extra sleep, the looper
        // idle and the repeated count confirm that no second load follows.
        waitUntil(() -> pager.getAdapter().getItemCount() == 105);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(105, pager.getAdapter().getItemCount());
        // The first added clip, x091, lands right after the hundred, at position 100.
        assertEquals("x091", playLink(pager, 100));
        waitUntil(() -> plays(clipUrl("x088")));
        // Tapping favourite on page 97 removes the t01 favourite saved earlier.
        page(pager, 97).getView(R.id.av_full_btn_favorite).performClick();
        assertNull(LocalCache.getInstance().findFavoriteByAlbumId("t01"));

        // The back button on a feed page finishes the whole screen.
        page(pager, 97).getView(R.id.av_btn_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
