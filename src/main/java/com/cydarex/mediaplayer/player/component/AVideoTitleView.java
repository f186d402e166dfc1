/*
 * Inflates a title bar into itself and plugs into the player's controller as a control component.
 * The controller drives its visibility through onVisibilityChanged and onLockStateChanged, and the
 * play state, player state and progress callbacks are ignored. The back button forwards to
 * whichever PlayerEventListener was set last.
 */
package com.cydarex.mediaplayer.player.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydarex.mediaplayer.R;

import app.player.control.PlayerEventListener;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

/**
 * Top bar with the back button and the title. It shows and hides with the controls, and the back
 * click goes to the listener.
 */
public class AVideoTitleView extends FrameLayout implements IControlComponent {
    private final TextView titleText;
    private PlayerEventListener clickListener;

    public AVideoTitleView(@NonNull Context context) {
        super(context);
        // attachToRoot true adds the layout's children to this FrameLayout. It must run before the
        // findViewById calls below.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_av_title_view, this, true);
        titleText = findViewById(R.id.av_top_title);
        findViewById(R.id.av_top_btn_back).setOnClickListener(v -> {
            // The listener is read at click time, so it may be set after construction. With none
            // set, the click does nothing.
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
    }

    /**
     * Returns this so that construction and setup can be chained.
     */
    public AVideoTitleView setClickListener(PlayerEventListener listener) {
        this.clickListener = listener;
        return this;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
    }

    @Override
    @Nullable
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        setVisibility(isVisible ? VISIBLE : GONE);
        // anim may be null, in which case the visibility changes without an animation.
        if (anim != null) {
            startAnimation(anim);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the bar, and unlocking shows it even if the other controls are hidden at
        // that moment.
        setVisibility(isLocked ? GONE : VISIBLE);
    }
}
