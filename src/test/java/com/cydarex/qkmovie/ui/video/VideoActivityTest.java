/*
 * Drives VideoActivity under Robolectric against TestServer's album data, with Playback
 * registering the play URLs. setUp starts Playback and builds a blank Activity that serves as the
 * list screen VideoActivity is started from. Each test opens an album through Playback.open and
 * waits with shown until the detail pane's album row carries the expected title. It then works the
 * row's favourite, intro, episode, source and recommendation controls, checking fragment
 * visibility, LocalCache and which URL the latest player plays. Several tests edit and save
 * TestServer's data before opening an album, so the sources and episodes on screen come from what
 * was saved.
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
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.TestServer;
import com.cydarex.qkmovie.bean.PlayEpisodesModel;
import com.cydarex.qkmovie.ui.video.player.VideoPlayerFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.storage.LocalCache;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * The activity every VideoActivity is started from.
     */
    private Activity list;

    @Before
    public void setUp() throws Exception {
        Playback.start();
        list = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The album row of the detail pane. */
    private static View row(VideoActivity activity) {
        RecyclerView content = activity.findViewById(R.id.play_detail_content);
        // the pane comes with the album's detail, which may still be on its way
        return content == null ? null : content.getChildAt(0);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first attached fragment of the type, or null when none exists, which lets a test
     * check that a pane was never created.
     */
    private static <T extends Fragment> T fragment(VideoActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static VideoActivity shown(VideoActivity activity, String title) {
        // Both the pane and its title may arrive late, so this waits for them instead of reading
        // them once.
        waitUntil(() -> row(activity) != null && title.equals(text(row(activity), R.id.item_album_title)));
        return activity;
    }

    @Test
    public void albumShowsItsDetailFavouritePanesAndRecommendations() {
        VideoActivity activity = shown(Playback.open(list, "1001"), "星河守望者");
        View row = row(activity);
        assertEquals("2023", text(row, R.id.item_album_year));
        assertEquals("8.6分", text(row, R.id.item_album_score));
        assertEquals("林远、苏晴、周野 · 中国大陆", text(row, R.id.item_album_tags));

        // The first click stores 1001 in LocalCache favourites with its name, and the second
        // removes it.
        row.findViewById(R.id.item_album_btn_favorite).performClick();
        assertEquals("星河守望者", LocalCache.getInstance().findFavoriteByAlbumId("1001").getName());
        row.findViewById(R.id.item_album_btn_favorite).performClick();
        assertNull(LocalCache.getInstance().findFavoriteByAlbumId("1001"));

        row.findViewById(R.id.item_btn_album_intro).performClick();
        VideoInfoDetailFragment intro = fragment(activity, VideoInfoDetailFragment.class);
        assertTrue(intro.isVisible());
        assertEquals("近未来，一支空间站小队在失联的星河边缘守望着地球最后的信号。", text(intro.getView(), R.id.intro_desc));
        intro.getView().findViewById(R.id.intro_btn_close).performClick();
        // Hiding may be posted, so the test waits for it rather than asserting at once.
        waitUntil(intro::isHidden);

        row.findViewById(R.id.item_album_btn_more).performClick();
        VideoInfoSourceFragment episodes = fragment(activity, VideoInfoSourceFragment.class);
        assertTrue(episodes.isVisible());
        RecyclerView grid = episodes.getView().findViewById(R.id.play_list_select_recycler_view);
        // The first source of 1001 has six episodes.
        assertEquals(6, grid.getAdapter().getItemCount());
        episodes.getView().findViewById(R.id.list_album_btn_close).performClick();
        waitUntil(episodes::isHidden);

        RecyclerView recommended = row.findViewById(R.id.drawer_recommend_recycler_view);
        // Recommendations load after the detail, so the test waits for all six rows.
        waitUntil(() -> recommended.getChildCount() == 6);
        View first = recommended.getChildAt(0);
        assertEquals("迷城档案", text(first, R.id.item_album_title));
        assertEquals("更新至3集", text(first, R.id.item_album_update));
        // A recommendation finishes this screen and starts a new VideoActivity for the picked
        // album, which is then built from that Intent.
        first.performClick();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        shown(Robolectric.buildActivity(VideoActivity.class, next).setup().get(), "迷城档案");
    }

    /** Opens the album row's source popup and picks the source at the position. */
    private static void pickSource(View row, int position) {
        row.findViewById(R.id.item_btn_source).performClick();
        // The popup opens at once and marks the row's arrow as selected.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(row.findViewById(R.id.item_source_arrow).isSelected());
        RecyclerView sources = popup.findViewById(R.id.play_detail_source_dialog_recycler);
        // The two sources fill in later, so the test waits for both rows.
        waitUntil(() -> sources.getChildCount() == 2);
        sources.getChildAt(position).performClick();
        // Picking closes the popup at once, but the arrow's deselect can come later.
        assertFalse(popup.isShowing());
        waitUntil(() -> !row.findViewById(R.id.item_source_arrow).isSelected());
    }

    @Test
    public void sourcePopupSwitchesTheEpisodeStripAndWhatPlays() {
        VideoActivity activity = shown(Playback.open(list, "1001"), "星河守望者");
        // The album starts on source a, episode 01, at 720.
        waitUntil(() -> Playback.plays(Playback.url("1001", "e1001a01", "720")));
        RecyclerView strip = row(activity).findViewById(R.id.play_episode_fragment);
        assertEquals(6, strip.getAdapter().getItemCount());

        pickSource(row(activity), 1);
        // Source 1 has four episodes, so the strip shrinks from 6 to 4 and playback moves to
        // e1001b01.
        assertEquals(4, strip.getAdapter().getItemCount());
        waitUntil(() -> Playback.plays(Playback.url("1001", "e1001b01", "720")));

        // the source played last is the one a new visit starts with
        Playback.advance(2000);
        activity.finish();
        VideoActivity again = shown(Playback.open(list, "1001"), "星河守望者");
        waitUntil(() -> Playback.plays(Playback.url("1001", "e1001b01", "720")));
        assertEquals(4, ((RecyclerView) row(again).findViewById(R.id.play_episode_fragment)).getAdapter().getItemCount());
    }

    @Test
    public void webSourceTakesOverThePlayerPaneAndNativeSourceTakesItBack() {
        // In album 1003, source 0 plays in the native player and source 1 opens in the web pane.
        VideoActivity activity = shown(Playback.open(list, "1003"), "山海奇谈");
        waitUntil(() -> Playback.plays(Playback.url("1003", "e1003a01", "720")));
        VideoPlayerFragment player = fragment(activity, VideoPlayerFragment.class);

        pickSource(row(activity), 1);
        VideoPlayerWebFragment web = fragment(activity, VideoPlayerWebFragment.class);
        assertTrue(web.isVisible());
        assertTrue(player.isHidden());
        assertEquals("https://vod.example.org/play/1003/1.html", web.getPlayEpisode().getPlayLink());
        // The native player stops playing once the web pane takes over.
        assertFalse(Playback.plays(Playback.url("1003", "e1003a01", "720")));

        pickSource(row(activity), 0);
        waitUntil(() -> Playback.plays(Playback.url("1003", "e1003a01", "720")));
        assertTrue(player.isVisible());
        assertTrue(web.isHidden());
    }

    @Test
    public void albumOpenedOnAWebSourceTakesEpisodeAndSourcePicks() throws Exception {
        JsonObject data = TestServer.data();
        // Album index 2, opened here as 1003, gets its first source moved to the end, so it opens
        // on the web source and no native player fragment exists.
        JsonArray sources = data.getAsJsonArray("albums").get(2).getAsJsonObject().getAsJsonArray("sourceList");
        sources.add(sources.remove(0));
        TestServer.save(data);
        VideoActivity activity = shown(Playback.open(list, "1003"), "山海奇谈");
        VideoPlayerWebFragment web = fragment(activity, VideoPlayerWebFragment.class);
        assertNull(fragment(activity, VideoPlayerFragment.class));

        ((RecyclerView) row(activity).findViewById(R.id.play_episode_fragment)).getChildAt(1).performClick();
        // Episode row 1 on the web source is the second episode's page.
        assertEquals("https://vod.example.org/play/1003/2.html", web.getPlayEpisode().getPlayLink());

        pickSource(row(activity), 1);
        // Switching to the native source keeps the picked episode, so e1003a02 plays.
        waitUntil(() -> Playback.plays(Playback.url("1003", "e1003a02", "720")));
        VideoPlayerFragment player = fragment(activity, VideoPlayerFragment.class);
        assertTrue(player.isVisible());
        waitUntil(web::isHidden);

        pickSource(row(activity), 0);
        waitUntil(player::isHidden);
        assertTrue(web.isVisible());
        // Returning to the web source keeps the second episode's page.
        assertEquals("https://vod.example.org/play/1003/2.html", web.getPlayEpisode().getPlayLink());
    }

    @Test
    public void episodePickOnAWebSourceIsWhatTheWebPaneOpens() {
        VideoActivity activity = shown(Playback.open(list, "1003"), "山海奇谈");
        pickSource(row(activity), 1);
        ((RecyclerView) row(activity).findViewById(R.id.play_episode_fragment)).getChildAt(2).performClick();

        // With the web source and episode row 2 picked, the webview button starts an activity
        // whose "playScreenKey" extra holds the third episode.
        activity.findViewById(R.id.player_btn_webview).performClick();
        PlayEpisodesModel opened = (PlayEpisodesModel) shadowOf(activity).getNextStartedActivity().getSerializableExtra("playScreenKey");
        assertEquals("https://vod.example.org/play/1003/3.html", opened.getPlayLink());
    }

    @Test
    public void resumeOfAnEpisodeGoneFromItsSourcePlaysThatSourcesFirst() throws Exception {
        VideoActivity activity = shown(Playback.open(list, "1001"), "星河守望者");
        pickSource(row(activity), 1);
        ((RecyclerView) row(activity).findViewById(R.id.play_episode_fragment)).getChildAt(2).performClick();
        // Source b, episode index 2, is what the next visit tries to resume.
        waitUntil(() -> Playback.plays(Playback.url("1001", "e1001b03", "720")));
        Playback.advance(2000);
        activity.finish();

        JsonObject data = TestServer.data();
        // Removes that episode (index 2 of the second source of album index 0) from the saved
        // data, so the resume target is gone.
        data.getAsJsonArray("albums").get(0).getAsJsonObject().getAsJsonArray("sourceList")
                .get(1).getAsJsonObject().getAsJsonArray("episodes").remove(2);
        TestServer.save(data);
        VideoActivity again = shown(Playback.open(list, "1001"), "星河守望者");
        waitUntil(() -> Playback.plays(Playback.url("1001", "e1001b01", "720")));
        // The screen falls back to the first episode of the same source and selects index 0.
        assertEquals(0, again.videoInfoFragment.selectedEpisode);
    }

    @Test
    public void albumsWithAnEmptyVideoTypeOrNoSourcesStillOpen() throws Exception {
        JsonObject data = TestServer.data();
        JsonArray albums = data.getAsJsonArray("albums");
        // Album index 0 gets an empty videoType and album index 1, opened as 1002, an empty
        // sourceList.
        albums.get(0).getAsJsonObject().addProperty("videoType", "");
        albums.get(1).getAsJsonObject().add("sourceList", new JsonArray());
        TestServer.save(data);

        VideoActivity activity = shown(Playback.open(list, "1001"), "星河守望者");
        waitUntil(() -> Playback.plays(Playback.url("1001", "e1001a01", "720")));
        row(activity).findViewById(R.id.item_album_btn_more).performClick();
        RecyclerView grid = fragment(activity, VideoInfoSourceFragment.class).getView().findViewById(R.id.play_list_select_recycler_view);
        waitUntil(() -> grid.getChildCount() > 2);
        // Grid row 2 plays e1001a03, then row 3 of the player's episode dialog plays e1001a04.
        grid.getChildAt(2).performClick();
        waitUntil(() -> Playback.plays(Playback.url("1001", "e1001a03", "720")));
        activity.findViewById(R.id.av_btn_select_episodes).performClick();
        RecyclerView dialog = ShadowDialog.getLatestDialog().findViewById(R.id.select_episodes_recycler);
        waitUntil(() -> dialog.getChildCount() > 3);
        dialog.getChildAt(3).performClick();
        waitUntil(() -> Playback.plays(Playback.url("1001", "e1001a04", "720")));
        activity.finish();

        // an album with no sources shows its detail and a tip, and back leaves it
        VideoActivity bare = shown(Playback.open(list, "1002"), "长夜追光");
        // With no sources the screen shows the tip and builds no player fragment, yet the back key
        // still finishes it.
        assertEquals("播放源为空，请联系管理员", latestToast());
        assertNull(fragment(bare, VideoPlayerFragment.class));
        bare.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(bare.isFinishing());
    }
}
