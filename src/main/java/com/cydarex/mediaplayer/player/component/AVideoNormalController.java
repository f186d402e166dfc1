/*
 * Full player controller that stacks completion, error, title, bottom-control and gesture
 * components over its own layout, which holds a lock button, a loading spinner and a source icon.
 * initComponents creates the child components and must run before setClickListener, so that the
 * listener reaches the title and control views. The controller relays progress ticks to the
 * listener, keeps the spinner up through buffering and shows the lock button only in full screen.
 * It changes speed through PlayerOptions and keeps the bottom bar's label and index in step with
 * it. A back press is consumed while locked and, in full screen, leaves full screen first.
 */
package com.cydarex.mediaplayer.player.component;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ToastUtils;
import com.cydarex.mediaplayer.R;
import com.cydarex.mediaplayer.player.AVideoCompleteView;
import com.cydarex.mediaplayer.player.AVideoErrorView;

import app.player.control.PlayerEventListener;
import app.player.control.PlayerOptions;

import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videoplayer.controller.GestureVideoController;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class AVideoNormalController extends GestureVideoController implements View.OnClickListener {

    private PlayerEventListener clickListener;
    private AVideoTitleView titleView;
    private AVideoControlView controlView;

    public ImageView lockButton;
    public ProgressBar loadingView;
    public ImageView sourceIcon;
    private boolean loading;
    /**
     * Playback options object that setSpeedSelect uses to apply the chosen rate.
     */
    private PlayerOptions player;

    public AVideoNormalController(PlayerOptions player, @NonNull Context context) {
        super(context);
        this.player = player;
    }

    public void initComponents() {
        AVideoCompleteView completeView = new AVideoCompleteView(getContext());
        AVideoErrorView errorView = new AVideoErrorView(getContext());
        titleView = new AVideoTitleView(getContext());
        controlView = new AVideoControlView(getContext());
        // Only the title and control views are kept in fields, because the later setters reach
        // just those two.
        addControlComponent(completeView, titleView, controlView, errorView, new GestureView(getContext()));
    }

    public boolean isFullScreenMode() {
        return mControlWrapper.isFullScreen();
    }

    public AVideoNormalController setClickListener(PlayerEventListener listener) {
        this.clickListener = listener;

        // Children created after this call do not get the listener, so call initComponents first.
        if (titleView != null)
            titleView.setClickListener(clickListener);

        if (controlView != null)
            controlView.setClickListener(this.clickListener);

        return this;
    }

    /**
     * Each progress tick goes to the listener as position and duration in ms and the percent
     * played.
     */
    @Override
    protected void setProgress(int duration, int position) {
        if (clickListener != null && duration > 0) {
            // The product is taken as a long so large positions cannot overflow an int: 30000 ms
            // of 120000 ms gives 3000000 / 120000 = 25 percent. super is not called here.
            clickListener.onProgress(position, duration, (int) (position * 100L / duration));
        }
    }

    public void toggleFullScreen() {
        mControlWrapper.toggleFullScreen(mActivity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_av_normal_view;
    }

    @Override
    public void initView() {
        super.initView();
        lockButton = findViewById(R.id.av_lock);
        loadingView = findViewById(R.id.av_loading);
        sourceIcon = findViewById(R.id.av_source_icon);

        lockButton.setOnClickListener(this);
        // The spinner also gets this listener, but onClick acts only on the lock button.
        loadingView.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        // While locked, back only reveals the controls and shows a toast asking the user to
        // unlock, and the press is consumed.
        if (isLocked()) {
            show();
            ToastUtils.showShort("请先解锁屏幕");
            return true;
        }
        if (mControlWrapper.isFullScreen()) {
            // In full screen, back leaves full screen instead of going to the base class.
            return stopFullScreen();
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.av_lock) {
            mControlWrapper.toggleLockState();
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (!isLocked()) {
            // A double tap toggles play only when unlocked; returning false does not mark the
            // event as handled.
            togglePlay();
        }
        return false;
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // The lock button's selected state mirrors the lock, and a short toast reports each
        // change.
        if (isLocked) {
            lockButton.setSelected(true);
            ToastUtils.showShort("已锁定");
        } else {
            lockButton.setSelected(false);
            ToastUtils.showShort("已解锁");
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        switch (playState) {
            case VideoView.STATE_IDLE:
                lockButton.setSelected(false);
                loadingView.setVisibility(GONE);
                break;
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_PLAYING:
            case VideoView.STATE_PAUSED:
            case VideoView.STATE_BUFFERED:
                // Only BUFFERED, PREPARED or ERROR clear loading. A PLAYING or PAUSED event during
                // buffering leaves the spinner up.
                if (playState == VideoView.STATE_BUFFERED
                        || playState == VideoView.STATE_PREPARED
                        || playState == VideoView.STATE_ERROR) {
                    loading = false;
                }
                if (!loading) {
                    loadingView.setVisibility(GONE);
                }
                break;
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_BUFFERING:
                loadingView.setVisibility(VISIBLE);
                loading = true;
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                loadingView.setVisibility(View.GONE);
                // On completion the lock button is hidden and its selected state cleared.
                lockButton.setVisibility(View.GONE);
                lockButton.setSelected(false);
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        super.onPlayerStateChanged(playerState);
        switch (playerState) {
            case VideoView.PLAYER_NORMAL:
                lockButton.setVisibility(View.GONE);
                break;
            case VideoView.PLAYER_FULL_SCREEN:
                // Entering full screen shows the lock button only if the controls are showing at
                // that moment.
                if (isShowing()) {
                    lockButton.setVisibility(View.VISIBLE);
                } else {
                    lockButton.setVisibility(View.GONE);
                }
                break;
        }

        if (mActivity != null && hasCutout()) {
            int orientation = mActivity.getRequestedOrientation();
            // The base side margin is 24 dp converted to pixels. In landscape the cutout height is
            // added to both sides, so a 72 px margin with an 80 px cutout gives 152 px each.
            int margin = PlayerUtils.dp2px(getContext(), 24);
            int cutoutHeight = getCutoutHeight();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                ((FrameLayout.LayoutParams) lockButton.getLayoutParams()).setMargins(margin, 0, margin, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) lockButton.getLayoutParams());
                lp.setMargins(margin + cutoutHeight, 0, margin + cutoutHeight, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                ((FrameLayout.LayoutParams) lockButton.getLayoutParams()).setMargins(margin, 0, margin, 0);
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // Outside full screen nothing changes. In full screen the button's own current visibility
        // decides the flip: gone becomes visible and anything else becomes gone, with the same
        // animation either way.
        if (mControlWrapper.isFullScreen()) {
            if (lockButton.getVisibility() == View.GONE) {
                lockButton.setVisibility(View.VISIBLE);
                if (anim != null) {
                    lockButton.startAnimation(anim);
                }
            } else {
                lockButton.setVisibility(View.GONE);
                if (anim != null) {
                    lockButton.startAnimation(anim);
                }
            }
        }
    }

    public void setBtnSelectText(String text) {
        // Forwards to the bottom bar and does nothing before initComponents.
        if (controlView != null) {
            controlView.setBtnSelectText(text);
        }
    }

    public void setIconSource(int iconResId) {
        // Does nothing until initView has found the icon.
        if (sourceIcon != null) {
            sourceIcon.setImageResource(iconResId);
        }
    }

    public void setSpeedSelect(String selectSpeed) {
        if (controlView == null) return;
        // Each label sets the rate, the bottom bar's text and an index that runs from 0 for "2.0X"
        // up to 5 for "0.5X". Any other string changes none of the three, and a null string throws
        // NullPointerException from the string switch.
        switch (selectSpeed) {
            case "0.5X":
                player.setVideoSpeed(0.5f);
                controlView.setBtnSpeedText(getResources().getText(R.string.av_speed_1));
                controlView.setCurSpeed(5);
                break;
            case "0.75X":
                player.setVideoSpeed(0.75f);
                controlView.setBtnSpeedText(getResources().getText(R.string.av_speed_2));
                controlView.setCurSpeed(4);
                break;
            case "1.0X":
                player.setVideoSpeed(1.0f);
                controlView.setBtnSpeedText(getResources().getText(R.string.av_speed_3));
                controlView.setCurSpeed(3);
                break;
            case "1.25X":
                player.setVideoSpeed(1.25f);
                controlView.setBtnSpeedText(getResources().getText(R.string.av_speed_4));
                controlView.setCurSpeed(2);
                break;
            case "1.5X":
                player.setVideoSpeed(1.5f);
                controlView.setBtnSpeedText(getResources().getText(R.string.av_speed_5));
                controlView.setCurSpeed(1);
                break;
            case "2.0X":
                player.setVideoSpeed(2.0f);
                controlView.setBtnSpeedText(getResources().getText(R.string.av_speed_6));
                controlView.setCurSpeed(0);
                break;
        }
    }

    public void setTitleText(String title) {
        // Does nothing before initComponents has created the title view.
        if (titleView != null) {
            titleView.setTitle(title);
        }
    }
}
