/*
 * Plain VideoView subclass with only a Context constructor, so it can be created in code but not
 * inflated from XML.
 */
package com.cydarex.mediaplayer.player;

import android.content.Context;

import androidx.annotation.NonNull;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * 短视频的播放器视图：随翻页移到当前那一页
 */
public class AVideoView extends VideoView {

    public AVideoView(@NonNull Context context) {
        super(context);
    }
}
