/*
 * Robolectric tests of the long-video player screen. Each test opens VideoActivity for an album
 * from a plain host activity through Playback, then polls with waitUntil until the expected stream
 * URL plays. Playback.start runs before every test, and Playback.advance moves time forward so
 * episode ends, scheduled media errors and the pre-roll countdown can take effect. The helpers
 * pick, component and find reach into the player's views: pick drives a control's side dialog, and
 * component waits for a control type to appear inside the player container. The last test checks
 * PausableCountdown on its own.
 */
package com.cydarex.qkmovie.ui.video;

import static com.cydarex.qkmovie.TestServer.latestToast;
import static com.cydarex.qkmovie.TestServer.waitUntil;
import static com.cydarex.qkmovie.ui.video.Playback.plays;
import static com.cydarex.qkmovie.ui.video.Playback.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydarex.mediaplayer.player.AAVideoView;
import com.cydarex.mediaplayer.player.AVideoErrorView;
import com.cydarex.mediaplayer.player.component.AVideoNormalController;
import com.cydarex.qkmovie.App;
import com.cydarex.qkmovie.TestServer;
import com.cydarex.qkmovie.bean.EnumAdState;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ifmvo.togetherad.core.TogetherAd;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.bean.AlbumModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import app.storage.LocalCache;
import app.util.PausableCountdown;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlaybackParamsMediaPlayer.class)
public class VideoPlayerTest {
    /**
     * Bare host activity the video screens are opened from, rebuilt before each test.
     */
    private Activity list;

    @Before
    public void setUp() throws Exception {
        Playback.start();
        list = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Takes the player as the first child of the player container; the cast throws
     * ClassCastException if that child is not an AAVideoView.
     */
    private static AAVideoView videoView(VideoActivity activity) {
        return (AAVideoView) ((ViewGroup) activity.findViewById(R.id.video_player_container)).getChildAt(0);
    }

    /** Clicks the player control, then the row at the position of the side dialog it opens. */
    private static void pick(VideoActivity activity, int control, int list, int position) {
        activity.findViewById(control).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(list);
        // The recycler may lay out its rows after the dialog shows, so the wait lasts until the
        // zero-based child at position exists.
        waitUntil(() -> rows.getChildCount() > position);
        rows.getChildAt(position).performClick();
        // Picking a row is expected to dismiss the dialog as well as apply the choice.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nativePlaybackGoesToTheNextEpisodeSavesProgressAndResumes() {
        VideoActivity activity = Playback.open(list, "1001");
        waitUntil(() -> plays(url("1001", "e1001a01", "720")));
        // the play is reported with the album's content type
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
                .anyMatch(log -> log.msg.startsWith("onEvent video_play") && log.msg.contains("type=电视剧")));
        // The play history is read only after 2000 ms of playback, once the first episode has run
        // for a while.
        Playback.advance(2000);
        AlbumModel history = LocalCache.getInstance().findPlayHistoryByAlbumId("1001");
        assertEquals("e1001a01", history.getmCurrPlayEpisodes().getPlayLink());
        // The recorded total time is 600_000 ms, the same length the seek tests below treat as the
        // end of an episode.
        assertEquals(600_000, history.getmTotalTime());
        assertEquals("1001", LocalCache.getInstance().getLastPlayRecord().getAlbumId());

        activity.findViewById(R.id.av_btn_next_play).performClick();
        waitUntil(() -> plays(url("1001", "e1001a02", "720")));
        Playback.advance(2000);
        assertEquals("e1001a02", LocalCache.getInstance().findPlayHistoryByAlbumId("1001").getmCurrPlayEpisodes().getPlayLink());
        activity.finish();

        VideoActivity again = Playback.open(list, "1001");
        // the finished screen's player may still play the episode: the new screen's detail is awaited too
        waitUntil(() -> again.videoInfoFragment != null && plays(url("1001", "e1001a02", "720")));
        // selectedEpisode is zero-based, so 1 is the second episode, e1001a02, which was restored
        // from the saved history.
        assertEquals(1, again.videoInfoFragment.selectedEpisode);
    }

    @Test
    public void leavingTheScreenPausesThePlayerAndComingBackResumesIt() {
        // openScreen returns the controller rather than the activity, so the test can drive pause
        // and resume by hand.
        ActivityController<VideoActivity> screen = Playback.openScreen(list, "1002");
        waitUntil(() -> plays(url("1002", "e1002a01", "720")));
        screen.pause();
        assertFalse(plays(url("1002", "e1002a01", "720")));
        screen.resume();
        assertTrue(plays(url("1002", "e1002a01", "720")));
    }

    @Test
    public void playerDialogsSwitchEpisodeDefinitionAndSpeed() {
        VideoActivity activity = Playback.open(list, "1001");
        waitUntil(() -> plays(url("1001", "e1001a01", "720")));

        // Row 3 of the episode dialog is the fourth episode, e1001a04, and the info fragment's
        // selection follows it to index 3.
        pick(activity, R.id.av_btn_select_episodes, R.id.select_episodes_recycler, 3);
        waitUntil(() -> plays(url("1001", "e1001a04", "720")));
        assertEquals(3, activity.videoInfoFragment.selectedEpisode);

        // Definition row 0 switches the same episode to its 360 stream and relabels the definition
        // button.
        pick(activity, R.id.av_btn_selectHD, R.id.select_episodes_recycler, 0);
        waitUntil(() -> plays(url("1001", "e1001a04", "360")));
        assertEquals("标清", ((TextView) activity.findViewById(R.id.av_btn_selectHD)).getText().toString());

        // Speed row 1 is 1.5X. The speed changes on the running player, and the 360 stream still
        // plays afterwards.
        pick(activity, R.id.av_btn_speed, R.id.select_speed_recycler, 1);
        assertEquals("1.5X", ((TextView) activity.findViewById(R.id.av_btn_speed)).getText().toString());
        assertEquals(1.5f, videoView(activity).getSpeed(), 0.001f);
        assertTrue(plays(url("1001", "e1001a04", "360")));
    }

    @Test
    public void finishedEpisodeGoesOnToTheNextUntilTheLast() {
        VideoActivity activity = Playback.open(list, "1008");
        waitUntil(() -> plays(url("1008", "e1008a01", "720")));
        // Seeking to 599_000 ms of a 600_000 ms episode and then advancing 2000 ms carries
        // playback past the end, which makes the screen start the next episode.
        videoView(activity).seekTo(599_000);
        Playback.advance(2000);
        waitUntil(() -> plays(url("1008", "e1008a02", "720")));
        assertEquals(1, activity.videoInfoFragment.selectedEpisode);

        // The strip's third row starts e1008a03, the last episode. When that one ends there is no
        // next stream, only the last-episode toast.
        RecyclerView strip = activity.findViewById(R.id.play_episode_fragment);
        strip.getChildAt(2).performClick();
        waitUntil(() -> plays(url("1008", "e1008a03", "720")));
        videoView(activity).seekTo(599_000);
        Playback.advance(2000);
        waitUntil(() -> "已经是最后一集了。".equals(latestToast()));
    }

    /** The player's control component of this type, once the player is there. */
    private static <T extends View> T component(VideoActivity activity, Class<T> type) {
        // Waits until a view of the type is somewhere under the player container, then searches
        // again to return it.
        waitUntil(() -> find(activity.findViewById(R.id.video_player_container), type) != null);
        return find(activity.findViewById(R.id.video_player_container), type);
    }

    /**
     * Depth-first pre-order search that returns the first view, starting with view itself, that is
     * an instance of type, or null when none is.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void missingMediaShowsTheErrorViewAndMissingPlayUrlATip() throws Exception {
        // The server data is edited before the screen opens. In the eighth album's first source,
        // the first episode's second definition gets a URL whose stream fails, and the second
        // episode loses all its definitions.
        JsonObject data = TestServer.data();
        JsonArray episodes = data.getAsJsonArray("albums").get(7).getAsJsonObject().getAsJsonArray("sourceList")
                .get(0).getAsJsonObject().getAsJsonArray("episodes");
        episodes.get(0).getAsJsonObject().getAsJsonArray("definitions").get(1).getAsJsonObject()
                .addProperty("url", "http://127.0.0.1:8765/media/1008/gone.mp4");
        episodes.get(1).getAsJsonObject().remove("definitions");
        TestServer.save(data);
        // the stream behind that URL fails to load
        ShadowMediaPlayer.MediaInfo gone = new ShadowMediaPlayer.MediaInfo(600_000, 0);
        // The stream is 600_000 ms long and ready at once. The IO error fires 50 ms into playback,
        // so the advance(100) below passes it.
        gone.scheduleErrorAtOffset(50, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        Playback.register("http://127.0.0.1:8765/media/1008/gone.mp4", gone);

        VideoActivity activity = Playback.open(list, "1008");
        AVideoErrorView error = component(activity, AVideoErrorView.class);
        // The failing URL is the one that plays first, which shows that this definition is chosen
        // by default.
        waitUntil(() -> plays("http://127.0.0.1:8765/media/1008/gone.mp4"));
        Playback.advance(100);
        assertEquals(View.VISIBLE, error.getVisibility());

        // The next episode has no definitions, so pressing next only shows the parse-error toast,
        // and its 720 stream never plays.
        activity.findViewById(R.id.av_btn_next_play).performClick();
        waitUntil(() -> "风行解析错误".equals(latestToast()));
        assertFalse(plays(url("1008", "e1008a02", "720")));
    }

    @Test
    public void errorWhilePreparingTakesTheSpinnerDown() {
        // An 8_000 ms preparation delay keeps the newest player in PREPARING long enough for the
        // spinner to be checked.
        Playback.register(url("1002", "e1002a01", "720"), new ShadowMediaPlayer.MediaInfo(600_000, 8_000));
        VideoActivity activity = Playback.open(list, "1002");
        AVideoNormalController controller = component(activity, AVideoNormalController.class);
        AVideoErrorView error = component(activity, AVideoErrorView.class);
        // The last entry in Playback.players is the player most recently created.
        waitUntil(() -> !Playback.players.isEmpty()
                && Playback.players.get(Playback.players.size() - 1).getState() == ShadowMediaPlayer.State.PREPARING);
        assertEquals(View.VISIBLE, controller.loadingView.getVisibility());

        // The error is raised by hand while the player is still preparing. Afterwards the error
        // view must show and the loading view must be GONE.
        Playback.players.get(Playback.players.size() - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        Playback.advance(100);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, controller.loadingView.getVisibility());
    }

    @Test
    public void preRollAdShowsCountsDownThenGivesWayToPlayback() {
        TestServer.adSwitch(1);
        App.getInstance().initAfterAgreement();
        // the video takes longer to get ready than the ad's five seconds
        Playback.register(url("1002", "e1002a01", "720"), new ShadowMediaPlayer.MediaInfo(600_000, 8_000));

        VideoActivity activity = Playback.open(list, "1002");
        VideoPlayerAdFragment ad = component(activity, VideoPlayerAdFragment.class);
        // Waits for both the ad poster and a created player, so the ad and the preparing video are
        // running together.
        waitUntil(() -> ad.findViewById(R.id.img_poster) != null && !Playback.players.isEmpty());
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(EnumAdState.Showed, ad.adModel.getAdState());
        // The countdown starts at 5 s, so after 1000 ms the skip label reads 4s. After 4000 ms
        // more, 5000 ms in all, the ad is hidden with state Close.
        Playback.advance(1000);
        assertEquals("4s", ((TextView) ad.findViewById(R.id.ad_skip_time)).getText().toString());

        Playback.advance(4000);
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(EnumAdState.Close, ad.adModel.getAdState());
        // 3000 ms more makes 8000 ms, the preparation delay, and only then does the video play.
        Playback.advance(3000);
        assertTrue(plays(url("1002", "e1002a01", "720")));
    }

    @Test
    public void preRollAdThatNoProviderServesLeavesPlaybackAlone() {
        TestServer.adSwitch(1);
        // With no ad provider registered, the ad ends in Error and stays hidden, and playback
        // starts without waiting for it.
        TogetherAd.INSTANCE.getMProviders().clear();

        VideoActivity activity = Playback.open(list, "1002");
        VideoPlayerAdFragment ad = component(activity, VideoPlayerAdFragment.class);
        waitUntil(() -> plays(url("1002", "e1002a01", "720")));
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(EnumAdState.Error, ad.adModel.getAdState());
    }

    @Test
    public void adCountdownPausedAndResumedWithinATickKeepsItsPace() {
        // Collects the remaining time passed to each onTick call.
        List<Long> ticks = new ArrayList<>();
        // A 5000 ms countdown that ticks every 1000 ms. Its controller callbacks other than onTick
        // do nothing.
        PausableCountdown countdown = new PausableCountdown(5000, 1000, new PausableCountdown.Controller() {
            @Override
            public void onTick(long remainingMillis) {
                ticks.add(remainingMillis);
            }

            @Override
            public void pause() {
            }

            @Override
            public void resume() {
            }

            @Override
            public void stop() {
            }
        });
        countdown.scheduleTick();
        // The countdown is paused and resumed 500 ms into the first tick, then advanced 1000 ms
        // more, 1500 ms in all. It must yield exactly one tick, at 4000 ms remaining: the pause
        // neither drops that tick nor adds another.
        Playback.advance(500);
        countdown.pause();
        countdown.resume();
        Playback.advance(1000);
        assertEquals(List.of(4000L), ticks);
    }
}
