/*
 * A video controller built on the doikki BaseVideoController whose constructors only pass through
 * to the base class; it overrides two hooks, answering false to showNetWarning and returning 0 as
 * its layout id.
 */
package com.cydarex.mediaplayer.player.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import xyz.doikki.videoplayer.controller.BaseVideoController;

public class AVideoFullController extends BaseVideoController {
    public AVideoFullController(@NonNull Context context) {
        super(context);
    }

    public AVideoFullController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AVideoFullController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean showNetWarning() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }
}
