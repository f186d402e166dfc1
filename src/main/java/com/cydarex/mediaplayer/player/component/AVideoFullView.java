/*
 * A full-screen playback overlay for the doikki video player that shows a thumbnail, a play
 * button, a loading spinner and a bottom row with a seek bar and two time labels. Once attach()
 * supplies a ControlWrapper, the player pushes play states into onPlayStateChanged and progress
 * ticks into setProgress, and these switch the views on and off and start or stop the progress
 * timer. A drag on the seek bar sets isTracking, which freezes setProgress while the start label
 * previews the target time; on release it seeks and tells an optional TrackingListener. Taps that
 * move less than the touch slop toggle playback through the click listener.
 */
package com.cydarex.mediaplayer.player.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydarex.mediaplayer.R;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * Implements the seek bar listener itself, so drags on the bar are handled by the three SeekBar
 * callbacks further down.
 */
public class AVideoFullView extends FrameLayout implements IControlComponent ,SeekBar.OnSeekBarChangeListener{
    private ControlWrapper controlWrapper;
    private final ImageView thumbView;
    private final ImageView playView;
    private final LinearLayout bottomTimeView;
    private final SeekBar seekBar;
    private final TextView startTimeView;
    private final TextView endTimeView;
    private final ProgressBar loadingView;
    private final View bottomShadowView;
    private final int touchSlop;

    /**
     * True from the start to the end of a seek bar drag; while set, setProgress returns early so
     * player ticks do not move the thumb under the user's finger.
     */
    private boolean isTracking = false;
    private boolean longPressed = false;

    /**
     * Where the last ACTION_DOWN landed, in whole pixels; ACTION_UP compares its own point against
     * this to tell a tap from a drag.
     */
    private int downX;
    private int downY;

    /**
     * Optional and may stay null; every call on it is guarded.
     */
    private TrackingListener listener;

    public AVideoFullView(@NonNull Context context) {
        super(context);
        // The three constructors do the same work; inflating with attachToRoot true puts the
        // layout's views inside this FrameLayout, which the findViewById calls that follow rely
        // on.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_av_full_view, this, true);
        thumbView = findViewById(R.id.av_full_thumb);
        playView = findViewById(R.id.av_full_btn_play);
        bottomTimeView = findViewById(R.id.av_bottom_time_view);
        seekBar = findViewById(R.id.av_full_seekBar);
        startTimeView = findViewById(R.id.av_full_start_time);
        endTimeView = findViewById(R.id.av_full_end_time);
        loadingView = findViewById(R.id.av_full_loading);
        bottomShadowView = findViewById(R.id.av_full_bottom_shadow_view);
        seekBar.setOnSeekBarChangeListener(this);
        // Device-scaled slop in pixels; movement below it on both axes counts as a tap in
        // onTouchEvent.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wrapper is only set by attach(), so a tap that arrives earlier is ignored
                // instead of failing.
                if (getControlWrapper(AVideoFullView.this) != null) {
                    getControlWrapper(AVideoFullView.this).togglePlay();
                }
            }
        });
    }

    public AVideoFullView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_av_full_view, this, true);
        thumbView = findViewById(R.id.av_full_thumb);
        playView = findViewById(R.id.av_full_btn_play);
        bottomTimeView = findViewById(R.id.av_bottom_time_view);
        seekBar = findViewById(R.id.av_full_seekBar);
        startTimeView = findViewById(R.id.av_full_start_time);
        endTimeView = findViewById(R.id.av_full_end_time);
        loadingView = findViewById(R.id.av_full_loading);
        bottomShadowView = findViewById(R.id.av_full_bottom_shadow_view);
        seekBar.setOnSeekBarChangeListener(this);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getControlWrapper(AVideoFullView.this) != null) {
                    getControlWrapper(AVideoFullView.this).togglePlay();
                }
            }
        });
    }

    public AVideoFullView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_av_full_view, this, true);
        thumbView = findViewById(R.id.av_full_thumb);
        playView = findViewById(R.id.av_full_btn_play);
        bottomTimeView = findViewById(R.id.av_bottom_time_view);
        seekBar = findViewById(R.id.av_full_seekBar);
        startTimeView = findViewById(R.id.av_full_start_time);
        endTimeView = findViewById(R.id.av_full_end_time);
        loadingView = findViewById(R.id.av_full_loading);
        bottomShadowView = findViewById(R.id.av_full_bottom_shadow_view);
        seekBar.setOnSeekBarChangeListener(this);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getControlWrapper(AVideoFullView.this) != null) {
                    getControlWrapper(AVideoFullView.this).togglePlay();
                }
            }
        });
    }

    /**
     * Used by the click listeners; returns null until attach() has run.
     */
    public static ControlWrapper getControlWrapper(AVideoFullView view) {
        return view.controlWrapper;
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        // Kept for all later player calls; setProgress, the seek callbacks and several play states
        // use it without a null check.
        this.controlWrapper = controlWrapper;
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public AVideoFullView setListener(TrackingListener listener){
        this.listener = listener;
        return this;
    }

    public View getBottomShadowView(){
        return bottomShadowView;
    }




    @Override
    @Nullable
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        if(isVisible){
            bottomTimeView.setVisibility(VISIBLE);
            if (anim != null) {
                bottomTimeView.startAnimation(anim);
            }
        }else {
            bottomTimeView.setVisibility(GONE);
            if (anim != null) {
                bottomTimeView.startAnimation(anim);
            }
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            // An error only shows a toast; the other views stay as the previous state left them.
            case VideoView.STATE_ERROR:
                Toast.makeText(getContext(), "出了点问题，请稍后重试", Toast.LENGTH_SHORT).show();
                break;
            case VideoView.STATE_PREPARING:
                loadingView.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_PREPARED:
                loadingView.setVisibility(GONE);
                break;
            case VideoView.STATE_PLAYING:
                thumbView.setVisibility(GONE);
                playView.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                bottomTimeView.setVisibility(GONE);
                // PLAYING, BUFFERING and BUFFERED use the wrapper without a null check, so attach()
                // must run before any of these states arrive.
                controlWrapper.startProgress();
                break;
            // Pausing shows the play button but leaves the spinner and bottom row as they were.
            case VideoView.STATE_PAUSED:
                thumbView.setVisibility(GONE);
                playView.setVisibility(VISIBLE);
                break;
            // These two reset the view: the thumbnail returns and both bar progresses go back
            // to zero.
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                thumbView.setVisibility(VISIBLE);
                bottomTimeView.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                break;
            // Progress updates stop while buffering and restart on BUFFERED, so the bar holds
            // still during a stall.
            case VideoView.STATE_BUFFERING:
                loadingView.setVisibility(VISIBLE);
                controlWrapper.stopProgress();
                break;
            case VideoView.STATE_BUFFERED:
                loadingView.setVisibility(GONE);
                controlWrapper.startProgress();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {

        // A drag in progress owns the bar; updating it here would pull the thumb away from the
        // user's finger.
        if (isTracking) {
            return;
        }
        if (seekBar != null) {
            // A duration of zero or less cannot be scaled, so the bar is disabled and its thumb
            // left where it was.
            if (duration > 0) {
                seekBar.setEnabled(true);
                // Scales in double arithmetic, avoiding int overflow in position times max and
                // truncation to zero: duration 200000, position 50000, max 1000 gives 0.25 * 1000
                // = 250.
                int pos = (int) (1.0 * position / duration * seekBar.getMax());
                seekBar.setProgress(pos);
            } else {
                seekBar.setEnabled(false);
            }
            // Buffered percentage from 0 to 100; from 95 up the bar is filled to its max outright.
            int percent = controlWrapper.getBufferedPercentage();
            if (percent >= 95) {
                //解决缓冲进度不能100%问题
                seekBar.setSecondaryProgress(seekBar.getMax());
            } else {
                // Multiplies by ten, so 40 becomes 400, which is 40 percent of the bar only when
                // its max is 1000.
                seekBar.setSecondaryProgress(percent * 10);
            }
        }
        if (endTimeView != null)
            endTimeView.setText(PlayerUtils.stringForTime(duration));
        if (startTimeView != null)
            startTimeView.setText(PlayerUtils.stringForTime(position));
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the bottom row and unlocking shows it, both without animation.
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by setProgress also arrive here; only user drags update the preview time.
        if (!fromUser) {
            return;
        }

        // Maps the thumb back to a position, multiplying before dividing so small progress values
        // are not lost to integer division: duration 200000, progress 250, max 1000 gives 50000.
        long newPosition = (controlWrapper.getDuration() * progress) / this.seekBar.getMax();
        if (startTimeView != null)
            startTimeView.setText(PlayerUtils.stringForTime((int) newPosition));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stopping progress and the fade-out keeps the time row on screen and keeps player ticks
        // from resetting the thumb for the whole drag.
        isTracking = true;
        bottomTimeView.setVisibility(VISIBLE);
        if(listener != null){
            listener.onTrackingStart();
        }
        controlWrapper.stopProgress();
        controlWrapper.stopFadeOut();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Same mapping as onProgressChanged; the seek is issued before isTracking clears and
        // progress updates resume.
        long newPosition = (controlWrapper.getDuration() * seekBar.getProgress()) / this.seekBar.getMax();
        controlWrapper.seekTo((int) newPosition);
        isTracking = false;
        bottomTimeView.setVisibility(GONE);
        if(listener != null){
            // Called after the seek has been requested, while onTrackingStart is called after the
            // bottom row is shown.
            listener.onTrackingStop();
        }
        controlWrapper.startProgress();
        controlWrapper.startFadeOut();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Other actions, such as ACTION_MOVE, fall through and return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                if(event.getDownTime()>2000 && !longPressed){
                    longPressed = true;
                }
                // Returning true on DOWN is what makes this view receive the matching UP.
                return true;
            case MotionEvent.ACTION_UP:
                int xDistance = (int) event.getX() - downX;
                int yDistance = (int) event.getY() - downY;
                // 移动距离小于触摸阈值时视为点击
                if (Math.abs(xDistance) < touchSlop && Math.abs(yDistance) < touchSlop) {
                    // Runs the listener set in the constructor, which toggles playback.
                    performClick();
                }
                longPressed = false;
                break;
        }
        return false;
    }

    public interface  TrackingListener{
        void onTrackingStart();
        void onTrackingStop();
    }
}
