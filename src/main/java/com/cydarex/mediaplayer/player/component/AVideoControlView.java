/*
 * Bottom control bar component for the player, with separate layouts for normal and full-screen
 * mode. It holds play, next, fullscreen, quality, speed and episode buttons, a seek bar for each
 * mode, time labels, and a thin progress bar shown while the bar is hidden. After the host
 * controller calls attach, play-state callbacks set its visibility and start or stop progress
 * ticks. Player-state callbacks swap which seek bar is active and add padding for a display
 * cutout, while setProgress fills the active bar, the thin bar and the labels. A drag freezes
 * ticks and fade-out, previews the time in the labels and seeks on release; most buttons only
 * forward the click to the PlayerEventListener.
 */
package com.cydarex.mediaplayer.player.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydarex.mediaplayer.R;

import app.player.control.PlayerEventListener;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class AVideoControlView extends FrameLayout implements IControlComponent, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Set in attach. Every method that calls into the player goes through it, so those methods
     * must not run before attach.
     */
    public ControlWrapper controlWrapper;

    private final LinearLayout bottomView;
    private final LinearLayout bottomFullView;
    private final LinearLayout bottomNormalView;
    private final TextView totalTimeText;
    private final TextView currTimeText;
    private final TextView totalTimeTextFull;
    private final TextView currTimeTextFull;
    private final ImageView playButton;
    private final ImageView nextPlayButton;
    private final ImageView fullscreenButton;
    private final TextView selectHdButton;
    private final TextView speedButton;
    private final TextView selectEpisodesButton;
    private final SeekBar seekBar;
    private final SeekBar seekBarLandscape;
    private final ProgressBar bottomProgress;
    private boolean touching;
    private boolean showBottomProgress = true;
    private PlayerEventListener clickListener;
    /**
     * Speed index passed as the speed button's tag. 3 is the value
     * AVideoNormalController.setSpeedSelect assigns for "1.0X"; in that mapping 0 is "2.0X" and 5
     * is "0.5X".
     */
    private int curSpeed = 3;

    /**
     * Decides which bar setProgress fills and whose max the seek maths divides by.
     */
    private SeekBar currentSeekBar; //当前正在操作的seekbar

    public AVideoControlView(@NonNull Context context) {
        super(context);
        // Stays hidden until the first PLAYING event makes it visible.
        this.setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_bottom_view, this, true);

        bottomView = findViewById(R.id.av_bottom_view);
        bottomFullView = findViewById(R.id.av_bottom_view_full);
        bottomNormalView = findViewById(R.id.av_bottom_view_normal);
        totalTimeText = findViewById(R.id.av_total_time_text);
        currTimeText = findViewById(R.id.av_curr_time_text);
        totalTimeTextFull = findViewById(R.id.av_total_time_text_full);
        currTimeTextFull = findViewById(R.id.av_curr_time_text_full);
        playButton = findViewById(R.id.av_btn_play);
        nextPlayButton = findViewById(R.id.av_btn_next_play);
        fullscreenButton = findViewById(R.id.av_btn_fullscreen);
        selectHdButton = findViewById(R.id.av_btn_selectHD);
        speedButton = findViewById(R.id.av_btn_speed);
        selectEpisodesButton = findViewById(R.id.av_btn_select_episodes);
        seekBar = findViewById(R.id.av_seek_bar);
        seekBarLandscape = findViewById(R.id.av_seek_bar_landscape);
        bottomProgress = findViewById(R.id.av_bottom_progress);

        playButton.setOnClickListener(this);
        nextPlayButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        selectHdButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        selectEpisodesButton.setOnClickListener(this);

        // Starts on the portrait bar; onPlayerStateChanged moves both this reference and the
        // listener between the two bars.
        currentSeekBar = seekBar;
        currentSeekBar.setOnSeekBarChangeListener(this);
    }

    private void toggleFullScreen() {
        // The wrapper needs an Activity, which is found by walking up from this view's context.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        controlWrapper.toggleFullScreen(activity);
    }

    public AVideoControlView setClickListener(PlayerEventListener listener) {
        this.clickListener = listener;
        return this;
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    public int getCurSpeed() {
        return curSpeed;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.av_btn_fullscreen) {
            toggleFullScreen();
        } else if (id == R.id.av_btn_play) {
            controlWrapper.togglePlay();
        } else if (id == R.id.av_btn_next_play) {
            clickListener.onClick(v);
        } else if (id == R.id.av_btn_selectHD) {
            clickListener.onClick(v);
        } else if (id == R.id.av_btn_speed) {
            //传倍数
            v.setTag(curSpeed);
            // The listener reads the current speed index from the view's tag.
            clickListener.onClick(v);
        } else if (id == R.id.av_btn_select_episodes) {
            clickListener.onClick(v);
        }

    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the bottom bar and unlocking shows it, both without animation. When bottom
        // progress is enabled, the thin bar still fades in on lock.
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            // The whole bar stays gone before playback starts and after an error.
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_START_ABORT:
                this.setVisibility(GONE);
                break;
            case VideoView.STATE_PLAYING:
                playButton.setSelected(true);
                // With bottom progress enabled, the thin bar is hidden and the full bar shown;
                // with it disabled, the full bar is hidden.
                if (showBottomProgress) {
                    if (controlWrapper.isShowing()) {
                        bottomProgress.setVisibility(GONE);
                        bottomView.setVisibility(VISIBLE);
                    } else {
                        bottomProgress.setVisibility(GONE);
                        bottomView.setVisibility(VISIBLE);
                    }
                } else {
                    bottomView.setVisibility(GONE);
                }
                this.setVisibility(VISIBLE);
                controlWrapper.startProgress();
                break;
            case VideoView.STATE_PAUSED:
                playButton.setSelected(false);
                break;
            case VideoView.STATE_BUFFERING:
                playButton.setSelected(controlWrapper.isPlaying());
                controlWrapper.stopProgress();
                // falls through
            case VideoView.STATE_BUFFERED:
                playButton.setSelected(controlWrapper.isPlaying());
                controlWrapper.startProgress();
                break;
            case VideoView.STATE_IDLE:
            // Idle and completion reset the thin bar and both seek bars, so the next video starts
            // from zero.
            case VideoView.STATE_PLAYBACK_COMPLETED:
                this.setVisibility(GONE);
                bottomProgress.setProgress(0);
                bottomProgress.setSecondaryProgress(0);
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                seekBarLandscape.setProgress(0);
                seekBarLandscape.setSecondaryProgress(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        switch (playerState) {
            // Normal mode shows and listens to only the portrait seek bar and its time labels, and
            // hides the full-screen-only buttons.
            case VideoView.PLAYER_NORMAL:
                fullscreenButton.setSelected(false);
                seekBar.setVisibility(VISIBLE);
                seekBar.setOnSeekBarChangeListener(this);
                currTimeText.setVisibility(VISIBLE);
                totalTimeText.setVisibility(VISIBLE);
                speedButton.setVisibility(GONE);
                selectHdButton.setVisibility(GONE);
                selectEpisodesButton.setVisibility(GONE);
                bottomFullView.setVisibility(GONE);
                seekBarLandscape.setVisibility(GONE);
                seekBarLandscape.setOnSeekBarChangeListener(null);
                currentSeekBar = seekBar;
                break;
            // In full screen the landscape bar and the full-screen row take over. The portrait bar
            // is made invisible rather than gone, so it keeps its space in the layout.
            case VideoView.PLAYER_FULL_SCREEN:
                fullscreenButton.setSelected(true);
                seekBar.setVisibility(INVISIBLE);
                // Only one bar holds this listener at a time, so the hidden bar cannot report
                // drags.
                seekBar.setOnSeekBarChangeListener(null);
                currTimeText.setVisibility(INVISIBLE);
                totalTimeText.setVisibility(INVISIBLE);
                selectHdButton.setVisibility(VISIBLE);
                speedButton.setVisibility(VISIBLE);
                selectEpisodesButton.setVisibility(VISIBLE);
                bottomFullView.setVisibility(VISIBLE);
                seekBarLandscape.setVisibility(VISIBLE);
                seekBarLandscape.setOnSeekBarChangeListener(this);
                currentSeekBar = seekBarLandscape;
                break;
            default:
                break;
        }

        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Padding goes on the side where the cutout sits: left in landscape, right in reverse
        // landscape, none in portrait. Other orientations keep their current padding.
        if (activity != null && controlWrapper.hasCutout()) {
            int requestedOrientation = activity.getRequestedOrientation();
            int cutout = controlWrapper.getCutoutHeight();
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                bottomView.setPadding(0, 0, 0, 0);
                bottomProgress.setPadding(0, 0, 0, 0);
            } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                bottomView.setPadding(cutout, 0, 0, 0);
                bottomProgress.setPadding(cutout, 0, 0, 0);
            } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                bottomView.setPadding(0, 0, cutout, 0);
                bottomProgress.setPadding(0, 0, cutout, 0);
            }
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        // Ticks are skipped during a drag so that the thumb and labels keep the previewed
        // position.
        if (touching) {
            return;
        }
        if (currentSeekBar != null) {
            if (duration > 0) {
                currentSeekBar.setEnabled(true);
                // The thin bar receives the same value as the active bar: 30000 of 120000 ms with
                // a max of 1000 gives 250.
                int pos = (int) (1.0 * position / duration * currentSeekBar.getMax());
                currentSeekBar.setProgress(pos);
                bottomProgress.setProgress(pos);

            } else {
                currentSeekBar.setEnabled(false);
            }
            int percent = controlWrapper.getBufferedPercentage();
            if (percent >= 95) { //解决缓冲进度不能100%问题
                currentSeekBar.setSecondaryProgress(currentSeekBar.getMax());
                bottomProgress.setSecondaryProgress(bottomProgress.getMax());
            } else {
                // Below 95% the percent is multiplied by 10, so 60% becomes 600.
                currentSeekBar.setSecondaryProgress(percent * 10);
                bottomProgress.setSecondaryProgress(percent * 10);
            }
        }

        // The labels are updated on every tick outside a drag, including when duration is zero.
        if (totalTimeText != null)
            totalTimeText.setText(PlayerUtils.stringForTime(duration));

        if (totalTimeTextFull != null)
            totalTimeTextFull.setText(PlayerUtils.stringForTime(duration));

        if (currTimeText != null)
            currTimeText.setText(PlayerUtils.stringForTime(position));

        if (currTimeTextFull != null)
            currTimeTextFull.setText(PlayerUtils.stringForTime(position));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }

        long duration = controlWrapper.getDuration();
        // During a drag only the labels follow the thumb; the actual seek waits for
        // onStopTrackingTouch. For example, progress 250 of max 1000 on a 120000 ms video shows
        // 30000 ms.
        long newPosition = (duration * progress) / currentSeekBar.getMax();
        if (currTimeText != null)
            currTimeText.setText(PlayerUtils.stringForTime((int) newPosition));

        if (currTimeTextFull != null)
            currTimeTextFull.setText(PlayerUtils.stringForTime((int) newPosition));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        touching = true;
        // Stopping ticks and fade-out keeps the bar on screen and still while the finger is down.
        controlWrapper.stopProgress();
        controlWrapper.stopFadeOut();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long duration = controlWrapper.getDuration();
        // The touched bar's progress is divided by the active bar's max, and the result is cast to
        // int for seekTo.
        long newPosition = (duration * seekBar.getProgress()) / currentSeekBar.getMax();
        controlWrapper.seekTo((int) newPosition);
        // Cleared only after seeking, so the next tick reflects the new position.
        touching = false;
        controlWrapper.startProgress();
        controlWrapper.startFadeOut();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // The full bar and the thin bar swap places. Showing the controls hides the thin bar, and
        // hiding them fades the thin bar in over 300 ms when it is enabled.
        if (isVisible) {
            bottomView.setVisibility(VISIBLE);
            if (anim != null) {
                bottomView.startAnimation(anim);
            }
            if (showBottomProgress) {
                bottomProgress.setVisibility(GONE);
            }
        } else {
            bottomView.setVisibility(GONE);
            if (anim != null) {
                bottomView.startAnimation(anim);
            }
            if (showBottomProgress) {
                bottomProgress.setVisibility(VISIBLE);
                AlphaAnimation tran = new AlphaAnimation(0f, 1f);
                tran.setDuration(300);
                bottomProgress.startAnimation(tran);
            }
        }
    }

    @Override
    @Nullable
    public View getView() {
        // The component supplies itself as the view added to the controller.
        return this;
    }

    public void setBtnSelectText(String text) {
        if (selectHdButton != null) {
            selectHdButton.setText(text);
        }
    }

    public void setBtnSpeedText(CharSequence text) {
        if (speedButton != null) {
            speedButton.setText(text);
        }
    }

    public void setCurSpeed(int curSpeed) {
        // Only stores the index used as the speed button's tag; it does not change the playback
        // rate.
        this.curSpeed = curSpeed;
    }

    public void setShowBottomProgressBar(boolean shownProgressBar) {
        showBottomProgress = shownProgressBar;
    }
}
