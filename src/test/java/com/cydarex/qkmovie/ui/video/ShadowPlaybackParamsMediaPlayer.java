/*
 * Keeps the last PlaybackParams passed to setPlaybackParams and returns them from
 * getPlaybackParams, starting from a default object, so a test can read back the speed the app
 * set.
 */
package com.cydarex.qkmovie.ui.video;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric's media player keeps no playback parameters; this one keeps those the app sets (the
 * speed), as a device does.
 */
@Implements(MediaPlayer.class)
public class ShadowPlaybackParamsMediaPlayer extends ShadowMediaPlayer {
    private PlaybackParams params = new PlaybackParams();

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }
}
