/*
 * Shows a pre-roll ad as an overlay above the video player and resumes the main video when the ad
 * ends. loadAd creates an AdLoader that renders into adContainer. Its callbacks update adModel's
 * state, the countdown text and the logo. Closing, completion and failure all call
 * controlWrapper.start(). The player's state callbacks show or hide the overlay, and adDismissed
 * keeps it hidden once the ad is over. attach and setAdListener must run before the ad can close
 * or fail, since those paths call controlWrapper and adListener without null checks.
 */
package com.cydarex.qkmovie.ui.video.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.bean.AdModel;
import com.cydarex.qkmovie.bean.EnumAdProvider;
import com.cydarex.qkmovie.bean.EnumAdState;
import com.cydarex.qkmovie.ui.video.VideoActivity;

import app.common.core.ad.AdLoader;
import app.common.core.util.AdLog;
import app.common.core.util.report.AdReport;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class VideoAdView extends FrameLayout
        implements IControlComponent, View.OnClickListener{
    /**
     * Set by attach. It is used by the buttons, closeAd and the failure callbacks to drive
     * fullscreen and start the main video.
     */
    private ControlWrapper controlWrapper;

    /**
     * Assigned only by the single-argument constructor. Views built through the attribute
     * constructors keep null here, and that null is what reaches toggleFullScreen and the
     * AdLoader.
     */
    private VideoActivity activity;

    private final FrameLayout adContainer;

    public ImageView backButton;

    public ImageView fullscreenButton;

    private final ViewGroup adTopView;

    private final ViewGroup adBottomView;

    public TextView adTimeView;

    private final ViewGroup logoView;

    public ImageView adBadgeView;

    public ImageView adCoverView;

    public TextView adTitleView;

    public AdModel adModel;

    /**
     * Last playback position in milliseconds, stored by setProgress. The skip click on adTimeView
     * compares it against 5000.
     */
    private int position;

    public AdLoader adLoader;

    public AdEventListener adListener;

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }


    /**
     * 获取该自定义View本身
     */
    @Nullable
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {

    }

    /**
     * Records that fullscreen was entered, so a later PLAYER_NORMAL event is known to be a return
     * from fullscreen.
     */
    public boolean fullScreenEntered = false;



    /**
     * Set true when the ad closes or fails, and cleared by onAdLoading. While it is true,
     * STATE_PREPARED does not make the overlay visible again.
     */
    private boolean adDismissed = false;

    public VideoAdView(@NonNull Context context) {
        this(context,null);

        // Throws ClassCastException if the context is not a VideoActivity.
        this.activity = (VideoActivity) context;

        Map<String,Integer> options = new LinkedHashMap<>();
        options.put(EnumAdProvider.GDT.getValue(),1);
    }

    public VideoAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VideoAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view, so every findViewById below searches that layout.
        // A tap anywhere else on the overlay is passed to adListener.onAdClick when a listener is
        // set.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_play_ad_view, this, true);
        adContainer = findViewById(R.id.ad_view_controller);
        backButton = findViewById(R.id.ad_btn_back);
        fullscreenButton = findViewById(R.id.fullscreen);
        adTopView = findViewById(R.id.ad_top_view);
        adBottomView = findViewById(R.id.ad_bottom_view);
        adTimeView = findViewById(R.id.ad_time);
        logoView = findViewById(R.id.logo);
        adTimeView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        this.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (adListener !=null)
                    adListener.onAdClick();
            }
        });

        this.adModel = new AdModel();
        // Each view starts with a fresh AdModel in state NONE until a load begins.
        adModel.setAdState(EnumAdState.NONE);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Back first leaves fullscreen. Only when already in normal mode does it ask the
            // listener to finish.
            case R.id.ad_btn_back:
                if(controlWrapper.isFullScreen()){
                    controlWrapper.toggleFullScreen(activity);
                }else {
                    adListener.onFinish();
                }
                break;

            case R.id.fullscreen:
                controlWrapper.toggleFullScreen(activity);
                break;

            // Skipping works only after 5 seconds of ad playback. For example, a tap at position
            // 4800 does nothing and a tap at 5200 closes the ad.
            case R.id.ad_time: {
                if (position > 5000) {
                    closeAd();
                }
                break;
            }

        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // IDLE and PREPARED show the overlay, though PREPARED skips this once the ad is dismissed.
        // PLAYING hides it and shows the player controls. PREPARING brings it to the top so it
        // covers the other control components. The remaining states leave it unchanged.
        switch (playState) {
            case VideoView.STATE_IDLE:
                this.setVisibility(View.VISIBLE);
                break;
            case VideoView.STATE_PLAYING:{
                controlWrapper.show();
                this.setVisibility(View.GONE);
                break;
            }
            case VideoView.STATE_PREPARING:
                bringToFront();
                break;
            case VideoView.STATE_PREPARED:
                if(!adDismissed){
                    this.setVisibility(View.VISIBLE);
                }
                break;
            case VideoView.STATE_BUFFERING: {
                break;
            }
            case VideoView.STATE_BUFFERED: {
                break;
            }
            case VideoView.STATE_PAUSED: {
                break;
            }
            case VideoView.STATE_ERROR: {
                break;
            }
            case VideoView.STATE_PLAYBACK_COMPLETED: {
                break;
            }
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        switch (playerState) {
            case VideoView.PLAYER_NORMAL:
                fullscreenButton.setSelected(false);

                // Closes the ad only on a return to normal after fullscreen was entered, while the
                // ad is still up. A NORMAL event with no fullscreen before it leaves the ad running.
                if(fullScreenEntered){
                    if(!adDismissed) closeAd();
                    fullScreenEntered = false;
                }
                break;
            case VideoView.PLAYER_FULL_SCREEN:
                fullscreenButton.setSelected(true);
                fullScreenEntered = true;
                break;
        }

        // Runs after every player-state change, so the cutout padding follows each orientation
        // switch.
        Activity act = PlayerUtils.scanForActivity(getContext());

        if (act != null) {
            //设置顶部边距，处理刘海
            if (controlWrapper.hasCutout()) {
                int requestedOrientation = act.getRequestedOrientation();

                int cutoutHeight = controlWrapper.getCutoutHeight();
                // The screen height is used as the width of a 16:9 area. For example, a height of
                // 1080 gives 1080 * 16 / 9 = 1920 after integer division.
                int width = ScreenUtils.getAppScreenHeight();
                int height = width * 16 / 9;

                // Portrait clears all padding. Both landscape orientations inset the top bar,
                // bottom bar and ad container by the cutout height on left and right, because the
                // notch can sit on either side.
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    adBottomView.setPadding(0, 0, 0, 0);
                    adTopView.setPadding(0, 0, 0, 0);
                    adContainer.setPadding(0, 0, 0, 0);
                    int w = adContainer.getWidth();
                } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    adBottomView.setPadding(cutoutHeight, 0, cutoutHeight, 0);
                    adTopView.setPadding(cutoutHeight, 0, cutoutHeight, 0);

                    int bottomMargin = (ScreenUtils.getAppScreenWidth() - height) / 2;
                    adContainer.setPadding(cutoutHeight, 0, cutoutHeight, 0);

                } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    adBottomView.setPadding(cutoutHeight, 0, cutoutHeight, 0);
                    adTopView.setPadding(cutoutHeight, 0, cutoutHeight, 0);

                    int bottomMargin = (ScreenUtils.getAppScreenWidth() - height) / 2;
                    adContainer.setPadding(cutoutHeight, 0, cutoutHeight, 0);
                }
            }
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        this.position = position;

        // A zero position or duration stores the position but leaves the countdown text unchanged.
        if (position == 0 || duration == 0) {
            return;
        }

        //更新顶部进度
        if (adTimeView != null && position != 0 && duration != 0) {
            // Shows the whole seconds left, and adds the skip label after 5 seconds. For example,
            // duration 15000 at position 6200 gives (8800 / 1000) = 8 with the label, and position
            // 3000 gives 12 without it.
            if (position > 5000) {
                adTimeView.setText(String.format("%ss | 跳过", (duration - position) / 1000));
            } else {
                adTimeView.setText(String.format("%ss", (duration - position) / 1000));
            }
        }

    }

    /**
     * Sets adDismissed before starting the player, so any PREPARED callback that follows keeps the
     * overlay hidden. The ad views are then cleared, the listener is told, and the loader is
     * released. Both adListener and adLoader must be non-null here.
     */
    private void closeAd() {
        this.adModel.setAdState(EnumAdState.Close);
        adTimeView.setVisibility(GONE);
        logoView.setVisibility(GONE);

        adDismissed = true;

        controlWrapper.start();
        this.setVisibility(View.GONE);
        // Brings back the fullscreen button that onAdListLoaded hid while the ad was playing.
        fullscreenButton.setVisibility(View.VISIBLE);
        adContainer.removeAllViews();
        adListener.onAdClose();

        adLoader.release();
    }

    /**
     * pauseAd, resumeAd and stopAd pass through to the current loader and do nothing before loadAd
     * has run.
     */
    public void pauseAd(){
        if(adLoader != null){
            adLoader.pause();
        }
    }

    public void resumeAd(){
        if(adLoader != null){
            adLoader.resume();
        }
    }

    public void stopAd(){
        if(adLoader != null){
            adLoader.stop();
        }
    }

    public void loadAd(){
        // Releases any earlier loader before replacing it, so only one ad loads into adContainer
        // at a time.
        if (adLoader != null) adLoader.release();

        adLoader = new AdLoader(activity);

        adLoader.load("YOUR_AD_SLOT_ID", adContainer, true,new AdLoader.AdLoadListener() {
            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdShowed() {
                AdReport.reportShow(getContext(),adModel.getAdName(),adModel.getAdType(),"前贴");
                adModel.setAdState(EnumAdState.Showed);
            }

            @Override
            public void onAdListLoaded(List<?> ads) {
                // Shows the countdown with empty text until the first progress update arrives, and
                // hides the fullscreen button for as long as the ad is up.
                adTimeView.setVisibility(VISIBLE);
                adTimeView.setText("");
                logoView.setVisibility(VISIBLE);
                adModel.setAdState(EnumAdState.Loaded);
                adModel.setAdName("csj");
                fullscreenButton.setVisibility(View.GONE);

                // The list is cast to TTFeedAd. Each ad overwrites adType, so the last ad with a
                // known mode decides the value. Any other mode leaves the previous value in place.
                List<TTFeedAd> tmp = (List<TTFeedAd>) ads;
                for (TTFeedAd ad : tmp) {
                    int model = ad.getImageMode();
                    // image modes 2, 3, 4 and 16 are pictures, 5 and 15 are videos
                    if(model == 2 ||
                            model == 3 ||
                            model == 4 ||
                            model == 16) {
                        adModel.setAdType("pic");
                    } else if (model == 5 ||
                            model == 15) {

                        adModel.setAdType("vid");
                    }
                }
            }

            @Override
            public void onAdLoading() {
                adModel.setAdState(EnumAdState.Loading);
                // Clears adDismissed so a new load can show the overlay again on STATE_PREPARED.
                adDismissed = false;
            }

            @Override
            public void onAdClicked() {
                if (adListener !=null)
                    adListener.onAdClick();

                // A click is reported only after onAdListLoaded has set the ad name.
                if (adModel != null && adModel.getAdName() != null)
                    AdReport.reportClick(getContext(),adModel.getAdName(),adModel.getAdType(),"前贴");
            }

            @Override
            public void onProgressUpdate(long position, long duration) {
                // Narrows the long values to int and reorders them to match setProgress(duration,
                // position).
                setProgress((int) duration,(int) position);
            }

            @Override
            public void onAdDismissed() {
                // Dismissal and completion both end through closeAd.
                closeAd();
            }

            @Override
            public void onVideoAdComplete() {
                closeAd();
            }

            @Override
            public void onAdFailedAll(String errMsg) {
                // Like closeAd, this resumes the main video and empties the container. It leaves
                // the overlay's own visibility to the later STATE_PLAYING event, does not release
                // the loader, and reports onAdFailed instead of onAdClose.
                adModel.setAdState(EnumAdState.Error);
                adTimeView.setVisibility(GONE);
                logoView.setVisibility(GONE);
                AdLog.log("onAdFailedAll", errMsg);
                adDismissed = true;
                controlWrapper.start();
                adContainer.removeAllViews();
                adListener.onAdFailed();
            }

            @Override
            public void onAdFailed(String errMsg) {
                adModel.setAdState(EnumAdState.Error);
                adTimeView.setVisibility(GONE);
                logoView.setVisibility(GONE);
                AdLog.log("onAdFailed", errMsg);
                adDismissed = true;
                controlWrapper.start();
                adContainer.removeAllViews();
                adListener.onAdFailed();
            }

        });
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public VideoAdView setAdListener(AdEventListener adListener) {
        this.adListener = adListener;

        return this;
    }

    public void resetAd() {}

    /**
     * onAdClose follows a close, onAdClick comes from an overlay tap or an ad click, onAdFailed
     * follows a load failure, and onFinish comes from back outside fullscreen.
     */
    public interface AdEventListener{
        void onAdClose();

        void onAdClick();

        void onAdFailed();



        void onFinish();
    }
}
