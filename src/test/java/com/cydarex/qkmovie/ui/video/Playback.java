/*
 * Sets up media playback for the video tests. start resets TestServer, the list of created shadow
 * players, the URL-to-media table and PreloadManager's static instance. It then installs a
 * media-info provider that matches a data source by URL or by the preloader's copy of it, and
 * registers every episode and clip URL found in TestServer's data. Tests call start first, then
 * use plays to check what the latest player is playing, advance and swipe to move time and pages,
 * and open to launch VideoActivity the way the lists do. The static players and media fields are
 * shared by all tests and are reset only by start.
 */
package com.cydarex.qkmovie.ui.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.cydarex.qkmovie.TestServer;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.player.preload.PreloadManager;

/**
 * Video under Robolectric: every play URL of the stand-in server's albums and short videos is
 * registered as a ten-minute video, and so is each copy the app's preloader keeps in its cache;
 * the media players the app creates are kept in order, so a test sees what the player plays.
 */
public final class Playback {
    /**
     * Shadow players in creation order; plays reads only the last one.
     */
    public static final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Registered URL to media; the provider answers only for sources matching one of these.
     */
    private static final Map<String, ShadowMediaPlayer.MediaInfo> media = new HashMap<>();

    private Playback() {
    }

    public static void start() throws IOException {
        TestServer.start();
        players.clear();
        // Every MediaPlayer created from here on is appended, so players.get(size - 1) is always
        // the newest.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        media.clear();
        // the preloader is one per process, and each test's app is a new one
        ReflectionHelpers.setStaticField(PreloadManager.class, "instance", null);
        // Scans every registered URL for one the source matches, directly or through the
        // preloader; a source matching none gets null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (Map.Entry<String, ShadowMediaPlayer.MediaInfo> url : media.entrySet()) {
                if (isOf(source, url.getKey())) {
                    return url.getValue();
                }
            }
            return null;
        });
        // Walks albums, then sourceList, then episodes; each album and source must carry these
        // arrays, because a missing one makes the loop throw.
        for (JsonElement album : TestServer.data().getAsJsonArray("albums")) {
            for (JsonElement source : album.getAsJsonObject().getAsJsonArray("sourceList")) {
                for (JsonElement episode : source.getAsJsonObject().getAsJsonArray("episodes")) {
                    register(episode);
                }
            }
        }
        for (JsonElement clip : TestServer.data().getAsJsonArray("clips")) {
            register(clip);
        }
    }

    /**
     * Registers the URL of each definition; an entry with no definitions array registers nothing.
     */
    private static void register(JsonElement episode) {
        if (episode.getAsJsonObject().has("definitions")) {
            for (JsonElement definition : episode.getAsJsonObject().getAsJsonArray("definitions")) {
                register(definition.getAsJsonObject().get("url").getAsString());
            }
        }
    }

    /** Lets the player play this URL, as a ten-minute video. */
    public static void register(String url) {
        // 600000 ms is ten minutes, with a preparation delay of 0.
        register(url, new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    /** Lets the player play this URL as the given media. */
    public static void register(String url, ShadowMediaPlayer.MediaInfo info) {
        media.put(url, info);
    }

    /**
     * Gives the author this many more short videos (x001, x002, ...) after his own, cut from album
     * 1001, with play URLs the player can play.
     */
    public static void addClips(String authorId, int count) throws IOException {
        // Uses the first clip as a template, deep-copied so it stays unchanged, and overrides id,
        // playLink, name, authorId and the first definition URL. It registers that URL and saves
        // the data once at the end. For example, i = 12 gives playLink x012 and videoId vx12.
        JsonObject data = TestServer.data();
        for (int i = 1; i <= count; i++) {
            // %03d pads to three digits, so 1 gives x001.
            String playLink = String.format("x%03d", i);
            JsonObject clip = data.getAsJsonArray("clips").get(0).getAsJsonObject().deepCopy();
            clip.addProperty("videoId", "vx" + i);
            clip.addProperty("playLink", playLink);
            clip.addProperty("name", "加更 " + i);
            clip.addProperty("authorId", authorId);
            clip.getAsJsonArray("definitions").get(0).getAsJsonObject()
                    .addProperty("url", "http://127.0.0.1:8765/media/clip/" + playLink + ".mp4");
            register("http://127.0.0.1:8765/media/clip/" + playLink + ".mp4");
            data.getAsJsonArray("clips").add(clip);
        }
        TestServer.save(data);
    }

    /** The play URL of a short video, as the stand-in server has it now. */
    public static String clipUrl(String playLink) {
        // Returns the first definition URL of the first clip whose playLink matches, read fresh
        // from the saved data so clips added later are found.
        try {
            for (JsonElement clip : TestServer.data().getAsJsonArray("clips")) {
                if (clip.getAsJsonObject().get("playLink").getAsString().equals(playLink)) {
                    return clip.getAsJsonObject().getAsJsonArray("definitions").get(0).getAsJsonObject().get("url").getAsString();
                }
            }
        } catch (IOException e) {
            // Wrapped as unchecked so that callers need not declare IOException.
            throw new UncheckedIOException(e);
        }
        throw new IllegalArgumentException("no short video " + playLink);
    }

    public static String url(String albumId, String ceCode, String resolution) {
        // For example url("1001", "e1001a01", "720") ends in /media/1001/e1001a01_720.mp4, the
        // form the album episodes are registered under.
        return "http://127.0.0.1:8765/media/" + albumId + "/" + ceCode + "_" + resolution + ".mp4";
    }

    /** Whether the source is this URL, or the copy of it that the app's preloader keeps. */
    private static boolean isOf(DataSource source, String url) {
        // Compares as DataSource both the raw URL and PreloadManager's getPlayUrl of it, so a
        // player fed the preloader's cached copy still matches.
        return source.equals(DataSource.toDataSource(url)) || source.equals(DataSource.toDataSource(
                PreloadManager.getInstance(RuntimeEnvironment.getApplication()).getPlayUrl(url)));
    }

    /** Whether the latest media player plays this URL (or the app's cached copy of it). */
    public static boolean plays(String url) {
        // No player has been created yet, so nothing plays.
        if (players.isEmpty()) {
            return false;
        }
        ShadowMediaPlayer player = players.get(players.size() - 1);
        // The player must be in STARTED state, so a prepared or paused player with the right
        // source does not count.
        return player.getState() == ShadowMediaPlayer.State.STARTED && isOf(player.getDataSource(), url);
    }

    /** Lets the given time pass on the main looper. */
    public static void advance(long millis) {
        // Runs main-looper tasks that fall due within the given time, in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Swipes the feed to the page; a feed takes no second page change within 100 ms of the last. */
    public static void swipe(ViewPager2 feed, int position) throws InterruptedException {
        // Thread.sleep passes real time rather than looper time, 50 ms beyond the limit.
        Thread.sleep(150);
        feed.setCurrentItem(position);
    }

    /** Opens the album the way the lists do, from the given screen, through VideoActivity.start. */
    public static VideoActivity open(Activity from, String albumId) {
        return openScreen(from, albumId).get();
    }

    /**
     * Builds an album carrying only its id and lets VideoActivity.start fire the Intent from the
     * given activity. The Intent is then taken off that activity's shadow and the screen is built
     * and set up from it, so the controller stays available to tests in this package.
     */
    static ActivityController<VideoActivity> openScreen(Activity from, String albumId) {
        AlbumModel album = new AlbumModel();
        album.setAlbumId(albumId);
        VideoActivity.start(from, album);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }
}
