/*
 * VideoView subclass that exposes its speed control through PlayerOptions, so controllers can set
 * the speed without knowing this class.
 */
package com.cydarex.mediaplayer.player;

import android.content.Context;

import androidx.annotation.NonNull;

import app.player.control.PlayerOptions;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * 播放器视图：控制器通过 PlayerOptions 调整倍速
 */
public class AAVideoView extends VideoView implements PlayerOptions {

    public AAVideoView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void setVideoSpeed(float speed) {
        setSpeed(speed);
    }
}
