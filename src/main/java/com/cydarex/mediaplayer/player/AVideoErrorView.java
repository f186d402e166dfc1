/*
 * Subclasses ErrorView with only a Context constructor and changes no behaviour, giving the player
 * its own type for this layer.
 */
package com.cydarex.mediaplayer.player;

import android.content.Context;

import androidx.annotation.NonNull;

import xyz.doikki.videocontroller.component.ErrorView;

/**
 * 播放出错层：提示并可重试
 */
public class AVideoErrorView extends ErrorView {

    public AVideoErrorView(@NonNull Context context) {
        super(context);
    }
}
