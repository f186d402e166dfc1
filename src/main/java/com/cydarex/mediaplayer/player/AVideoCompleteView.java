/*
 * Subclasses CompleteView with only a Context constructor and changes no behaviour, giving the
 * player its own type for this layer.
 */
package com.cydarex.mediaplayer.player;

import android.content.Context;

import androidx.annotation.NonNull;

import xyz.doikki.videocontroller.component.CompleteView;

/**
 * 播放完成层：重播
 */
public class AVideoCompleteView extends CompleteView {

    public AVideoCompleteView(@NonNull Context context) {
        super(context);
    }
}
