package com.cydarex.qkmovie.ui.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cydarex.qkmovie.TestServer;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.google.gson.JsonElement;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Video under Robolectric: every play URL of the stand-in server's albums is registered with
 * ShadowMediaPlayer as a ten-minute video, and the media players the app creates are kept in
 * order, so a test sees what the player plays.
 */
public final class Playback {
    static final List<ShadowMediaPlayer> players = new ArrayList<>();

    private Playback() {
    }

    public static void start() throws IOException {
        TestServer.start();
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for (JsonElement album : TestServer.data().getAsJsonArray("albums")) {
            for (JsonElement source : album.getAsJsonObject().getAsJsonArray("sourceList")) {
                for (JsonElement episode : source.getAsJsonObject().getAsJsonArray("episodes")) {
                    if (episode.getAsJsonObject().has("definitions")) {
                        for (JsonElement definition : episode.getAsJsonObject().getAsJsonArray("definitions")) {
                            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(definition.getAsJsonObject().get("url").getAsString()),
                                    new ShadowMediaPlayer.MediaInfo(600_000, 0));
                        }
                    }
                }
            }
        }
    }

    public static String url(String albumId, String ceCode, String resolution) {
        return "http://127.0.0.1:8765/media/" + albumId + "/" + ceCode + "_" + resolution + ".mp4";
    }

    /** Whether the latest media player plays this URL. */
    public static boolean plays(String url) {
        if (players.isEmpty()) {
            return false;
        }
        ShadowMediaPlayer player = players.get(players.size() - 1);
        return player.getState() == ShadowMediaPlayer.State.STARTED && player.getDataSource().equals(DataSource.toDataSource(url));
    }

    /** Lets the given time pass on the main looper. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the album the way the lists do, from the given screen, through VideoActivity.start. */
    public static VideoActivity open(Activity from, String albumId) {
        return openScreen(from, albumId).get();
    }

    static ActivityController<VideoActivity> openScreen(Activity from, String albumId) {
        AlbumModel album = new AlbumModel();
        album.setAlbumId(albumId);
        VideoActivity.start(from, album);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }
}
