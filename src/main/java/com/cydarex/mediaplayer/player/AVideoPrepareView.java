/*
 * Subclasses PrepareView with only the Context and AttributeSet constructor, which is the one used
 * when the view is inflated from XML. It changes no behaviour.
 */
package com.cydarex.mediaplayer.player;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import xyz.doikki.videocontroller.component.PrepareView;

/**
 * 准备层：封面图（R.id.thumb）与开始按钮，在布局中使用
 */
public class AVideoPrepareView extends PrepareView {

    public AVideoPrepareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
