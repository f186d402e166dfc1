/*
 * Gesture-driven player controller with a draggable seek bar, a thin bottom progress bar, a mute
 * toggle, a source icon and a background tap area. Timed setProgress calls fill both bars from the
 * player's position and buffer level, except while the user is dragging the seek bar. A drag
 * pauses those updates and the controls' fade-out, seeks on release, then restarts both.
 * Play-state changes decide whether the whole controller and the thin bar are visible, and start
 * or stop progress updates. The views are looked up in initView, so the other methods rely on it
 * having run first.
 */
package com.cydarex.mediaplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydarex.mediaplayer.R;

import app.player.control.PlayerEventListener;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.GestureVideoController;
import xyz.doikki.videoplayer.player.VideoView;

public class AVideoSimpleController extends GestureVideoController
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public ProgressBar bottomProgress;
    private SeekBar seekBar;
    private ImageView sourceIcon;
    private ImageView volumeButton;
    private ImageView bgView;

    private boolean muted;
    /**
     * When false, the thin bottom bar stays invisible during playback. It is read only on a
     * PLAYING state, so a change takes effect at the next PLAYING event.
     */
    private boolean showProgress = true;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is set, setProgress
     * returns early so ticks do not move the thumb under the user's finger.
     */
    private boolean touching;
    private PlayerEventListener clickListener;

    public AVideoSimpleController(@NonNull Context context) {
        super(context);
    }

    public AVideoSimpleController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AVideoSimpleController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isShowProgressBar() {
        return showProgress;
    }

    public AVideoSimpleController setClickListener(PlayerEventListener listener) {
        this.clickListener = listener;
        return this;
    }

    public ControlWrapper getControlWrapper() {
        return mControlWrapper;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_av_simple_controller;
    }

    @Override
    public void initView() {
        super.initView();

        bottomProgress = findViewById(R.id.bottom_progress);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        sourceIcon = findViewById(R.id.av_source_icon);
        volumeButton = findViewById(R.id.btn_volume);
        volumeButton.setOnClickListener(this);
        bgView = findViewById(R.id.av_bg_view);
        bgView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each tap flips muted, keeps the button's selected state equal to it and sends the same
        // value to the player, so the button and the audio agree.
        if (id == R.id.btn_volume) {
            if (!muted) {
                muted = true;
            } else {
                muted = false;
            }
            volumeButton.setSelected(muted);
            mControlWrapper.setMute(muted);
        } else if (id == R.id.av_bg_view) {
            // Taps on the background area go to the listener passed to setClickListener.
            clickListener.onClick(v);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }

        long duration = mControlWrapper.getDuration();
        long newPosition = (duration * progress) / this.seekBar.getMax();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Progress ticks and auto-hide are stopped for the whole drag, so the bar and the controls
        // stay put until release.
        touching = true;
        mControlWrapper.stopProgress();
        mControlWrapper.stopFadeOut();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long duration = mControlWrapper.getDuration();
        // Progress is scaled back to milliseconds: with a duration of 120000 ms, progress 500 and
        // max 1000, the seek target is 60000 ms.
        long newPosition = (duration * seekBar.getProgress()) / this.seekBar.getMax();
        mControlWrapper.seekTo((int) newPosition);
        // Cleared only after seekTo, so the resumed ticks report the new position.
        touching = false;
        mControlWrapper.startProgress();
        mControlWrapper.startFadeOut();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        super.onVisibilityChanged(isVisible, anim);
    }

    public void setIconView(int resId) {
        sourceIcon.setImageResource(resId);
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        switch (playState) {
            case VideoView.STATE_ERROR:
                this.setVisibility(INVISIBLE);
                break;
            case VideoView.STATE_PLAYING:
                // The thin bar is shown only while the full controls are hidden, so the two never
                // appear together.
                if (showProgress) {
                    if (mControlWrapper.isShowing()) {
                        bottomProgress.setVisibility(View.INVISIBLE);
                    } else {
                        bottomProgress.setVisibility(View.VISIBLE);
                    }
                } else {
                    bottomProgress.setVisibility(View.INVISIBLE);
                }
                this.setVisibility(VISIBLE);
                mControlWrapper.startProgress();
                break;
            case VideoView.STATE_BUFFERING:
                mControlWrapper.stopProgress();
                break;
            case VideoView.STATE_BUFFERED:
                mControlWrapper.startProgress();
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                this.setVisibility(INVISIBLE);
                // Both bars are reset to zero on completion so that a replay starts from an empty
                // bar.
                bottomProgress.setProgress(0);
                bottomProgress.setSecondaryProgress(0);
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        super.setProgress(duration, position);
        if (touching) {
            return;
        }
        if (seekBar != null) {
            if (duration > 0) {
                seekBar.setEnabled(true);
                // Position is mapped to bar units through a double: position 50000 of 200000 with
                // a max of 1000 gives 250.
                int pos = (int) (1.0 * position / duration * seekBar.getMax());
                bottomProgress.setProgress(pos);
                seekBar.setProgress(pos);

            } else {
                // A non-positive duration disables dragging and leaves the thumb where it is.
                seekBar.setEnabled(false);
            }

            int percent = mControlWrapper.getBufferedPercentage();
            if (percent >= 95) { //解决缓冲进度不能100%问题
                seekBar.setSecondaryProgress(seekBar.getMax());
                bottomProgress.setSecondaryProgress(bottomProgress.getMax());
            } else {
                // The percent is multiplied by 10, so 40% becomes secondary progress 400.
                seekBar.setSecondaryProgress(percent * 10);
                bottomProgress.setSecondaryProgress(percent * 10);
            }
        }
    }


    /**
     * 拖动进度条
     *
     * @param time 跳转到指定位置
     */
    public void setSeekTo(long time) {
        if (mControlWrapper != null) {
            // Zero and negative times are ignored, as is any call made before a wrapper is
            // attached.
            if (time > 0) {
                mControlWrapper.seekTo(time);
            }
        }
    }

    public void setShowProgressBar(boolean shownProgressBar) {
        showProgress = shownProgressBar;
    }
}
