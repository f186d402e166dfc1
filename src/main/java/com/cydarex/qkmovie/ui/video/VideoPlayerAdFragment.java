/*
 * Draws a native ad as a layer over the video player and holds back the main video until the ad
 * ends. loadAd requests one ad, records its progress in adModel (Loading, Loaded, Showed, then
 * Close or Error) and renders it into adContainer. The player's state callbacks drive the layer:
 * it appears on IDLE, moves to the front on PREPARING, pauses the main video on PREPARED while
 * adFinished is false, and hides on PLAYING. Closing the ad, or a failure of every provider, sets
 * adFinished, restarts the main video, hides the layer and notifies the AdViewListener. attach
 * must have supplied the ControlWrapper before any of these callbacks run.
 */
package com.cydarex.qkmovie.ui.video;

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

import com.ifmvo.togetherad.core.helper.AdHelperNativeExpress;
import com.ifmvo.togetherad.core.helper.AdHelperNativePro;
import com.ifmvo.togetherad.core.listener.NativeListener;
import com.ifmvo.togetherad.core.listener.NativeViewListener;
import com.ifmvo.togetherad.core.utils.ScreenUtil;
import com.ifmvo.togetherad.csj.provider.CsjProvider;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.bean.AdModel;
import com.cydarex.qkmovie.bean.EnumAdProvider;
import com.cydarex.qkmovie.bean.EnumAdState;

import app.ads.NativeViewFactory;
import app.util.MediaHelper;
import app.util.stats.StatsReporter;

import java.util.List;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * 播放器中的原生广告控制层
 */
public class VideoPlayerAdFragment extends FrameLayout implements IControlComponent, View.OnClickListener {
    public TextView skipTextView;
    public TextView adTextView;
    public ImageView adIconView;
    public ImageView adImageView;
    public AdViewListener adViewListener;
    private AdHelperNativePro adHelperNativePro;
    private AdHelperNativeExpress adHelperNativeExpress;
    private NativeViewFactory nativeTemplate;
    private ControlWrapper controlWrapper;
    /**
     * Holds the first ad of the latest successful load, which is passed to the renderer.
     */
    private Object nativeAdObject = null;
    // 广告已结束（关闭或加载失败）时为 true，此时不再暂停正片
    private boolean adFinished = false;
    private final FrameLayout adContainer;
    public ImageView backButton;
    public ImageView fullscreenButton;
    private final ViewGroup topContainer;
    private final ViewGroup bottomContainer;
    public AdModel adModel;
    private VideoActivity videoActivity;

    public VideoPlayerAdFragment(@NonNull Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_play_ad_view, this, true);
        adContainer = findViewById(R.id.ad_view_controller);
        backButton = findViewById(R.id.ad_btn_back);
        fullscreenButton = findViewById(R.id.fullscreen);
        topContainer = findViewById(R.id.ad_top_view);
        bottomContainer = findViewById(R.id.ad_bottom_view);
        backButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        // A tap anywhere on the layer is forwarded as onAdClick. If no listener is set, the tap is
        // ignored.
        setOnClickListener(v -> {
            AdViewListener listener = adViewListener;
            if (listener != null) {
                listener.onAdClick();
            }
        });
        (adModel = new AdModel()).setAdState(EnumAdState.NONE);
        // Only this constructor sets videoActivity and calls initAd, and both loadAd and onClick
        // use videoActivity. The cast throws ClassCastException unless the context is a
        // VideoActivity.
        videoActivity = (VideoActivity) context;
        initAd();
    }

    public VideoPlayerAdFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_play_ad_view, this, true);
        adContainer = findViewById(R.id.ad_view_controller);
        backButton = findViewById(R.id.ad_btn_back);
        fullscreenButton = findViewById(R.id.fullscreen);
        topContainer = findViewById(R.id.ad_top_view);
        bottomContainer = findViewById(R.id.ad_bottom_view);
        backButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        setOnClickListener(v -> {
            AdViewListener listener = adViewListener;
            if (listener != null) {
                listener.onAdClick();
            }
        });
        (adModel = new AdModel()).setAdState(EnumAdState.NONE);
    }

    public VideoPlayerAdFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_play_ad_view, this, true);
        adContainer = findViewById(R.id.ad_view_controller);
        backButton = findViewById(R.id.ad_btn_back);
        fullscreenButton = findViewById(R.id.fullscreen);
        topContainer = findViewById(R.id.ad_top_view);
        bottomContainer = findViewById(R.id.ad_bottom_view);
        backButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        setOnClickListener(v -> {
            AdViewListener listener = adViewListener;
            if (listener != null) {
                listener.onAdClick();
            }
        });
        (adModel = new AdModel()).setAdState(EnumAdState.NONE);
    }

    private void initAd() {}

    private void resetAd() {}

    private void releaseAd() {}

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @Override
    @Nullable
    public View getView() {
        return this;
    }

    public AdHelperNativePro getAdHelperNativePro() {
        return adHelperNativePro;
    }

    public void destroyAd() {
        // Each of these three calls does nothing until loadAd has created the helper.
        AdHelperNativePro helper = this.adHelperNativePro;
        if (helper != null) {
            helper.destroyAllAd();
        }
    }

    public void pauseAd() {
        AdHelperNativePro helper = this.adHelperNativePro;
        if (helper != null) {
            helper.pauseAllAd();
        }
    }

    public void resumeAd() {
        AdHelperNativePro helper = this.adHelperNativePro;
        if (helper != null) {
            helper.resumeAllAd();
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ad_btn_back) {
            // Back first leaves full screen. Only in normal mode does it end the screen through
            // onFinish, which requires adViewListener to be set.
            if (controlWrapper.isFullScreen()) {
                controlWrapper.toggleFullScreen(videoActivity);
            } else {
                adViewListener.onFinish();
            }
        } else if (id == R.id.fullscreen) {
            controlWrapper.toggleFullScreen(videoActivity);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {}

    @Override
    public void onPlayStateChanged(int playState) {
        // Unlisted states are ignored. PLAYING restores the player controller and hides this
        // overlay.
        switch (playState) {
            case VideoView.STATE_IDLE:
                // IDLE shows the layer again, so a new playback starts with the ad layer visible.
                setVisibility(View.VISIBLE);
                break;
            case VideoView.STATE_PREPARING:
                // PREPARING raises the layer above its sibling views so the ad covers the other
                // controls.
                bringToFront();
                break;
            case VideoView.STATE_PREPARED:
                // Once the ad has closed or failed to load, PREPARED no longer pauses the main
                // video.
                if (!adFinished) {
                    controlWrapper.pause();
                }
                break;
            case VideoView.STATE_PLAYING:
                controlWrapper.show();
                setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // The fullscreen button is selected only in full screen and cleared in normal mode. Other
        // states leave it as it was.
        if (playerState == VideoView.PLAYER_NORMAL) {
            fullscreenButton.setSelected(false);
        } else if (playerState == VideoView.PLAYER_FULL_SCREEN) {
            fullscreenButton.setSelected(true);
        }
        // Padding changes only on devices with a cutout. Portrait clears it, and either landscape
        // orientation pads left and right by the cutout height, for example 80 px on each side for
        // an 80 px cutout. Other orientations keep the previous padding.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity != null && controlWrapper.hasCutout()) {
            int orientation = activity.getRequestedOrientation();
            int cutoutHeight = controlWrapper.getCutoutHeight();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                bottomContainer.setPadding(0, 0, 0, 0);
                topContainer.setPadding(0, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                bottomContainer.setPadding(cutoutHeight, 0, cutoutHeight, 0);
                topContainer.setPadding(cutoutHeight, 0, cutoutHeight, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                bottomContainer.setPadding(cutoutHeight, 0, cutoutHeight, 0);
                topContainer.setPadding(cutoutHeight, 0, cutoutHeight, 0);
            }
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        TextView textView = this.skipTextView;
        if (textView != null) {
            // Shows the whole seconds left, truncated. For example, a duration of 15000 ms at
            // position 4300 ms gives 10700 / 1000 = 10, shown as 10 | 跳过. Nothing is shown while
            // skipTextView is null.
            textView.setText(String.format("%s | 跳过", Integer.valueOf((duration - position) / 1000)));
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {}

    @SuppressWarnings("unchecked")
    public void loadAd() {
        // The helper is created once and then reused by later loads and by pauseAd, resumeAd and
        // destroyAd.
        if (adHelperNativePro == null) {
            adHelperNativePro = new AdHelperNativePro(videoActivity, "ad_native_simple", 1);
        }
        CsjProvider.Native csjNative = CsjProvider.Native.INSTANCE;
        csjNative.setNativeAdType(5);
        ScreenUtil screenUtil = ScreenUtil.INSTANCE;
        // The requested image size is the screen width by width * 9 / 16, for example 1080 by 607
        // after integer truncation.
        csjNative.setImageAcceptedSize(screenUtil.getDisplayMetricsWidth(videoActivity), screenUtil.getDisplayMetricsWidth(getContext()) * 9 / 16);
        // 广告关闭时恢复正片播放
        nativeTemplate = new NativeViewFactory(providerType -> {
            adModel.setAdState(EnumAdState.Close);
            adFinished = true;
            controlWrapper.start();
            setVisibility(View.GONE);
            adViewListener.onAdClose();
            return null;
        });
        adHelperNativePro.getList(new NativeListener() {
            @Override
            public void onAdStartRequest(@NonNull String providerType) {
                adModel.setAdState(EnumAdState.Loading);
                MediaHelper.logDebug("onAdStartRequest", providerType);
            }

            @Override
            public void onAdLoaded(@NonNull String providerType, @NonNull List<?> adList) {
                MediaHelper.logDebug("onAdLoaded", providerType);
                // Reset here so that the next PREPARED pauses the main video while this ad is on
                // screen.
                adFinished = false;
                adModel.setAdState(EnumAdState.Loaded);
                adModel.setAdName(providerType);
                nativeAdObject = adList.get(0);
                if (EnumAdProvider.GDT.getValue().equals(providerType)) {
                    // For the GDT provider every loaded ad is checked, so adType and the GDT type
                    // end up taken from the last one. Pattern type 2 is treated as video, unmuted
                    // and tagged vid; anything else is tagged pic. Load stats are reported only
                    // for this provider.
                    for (NativeUnifiedADData data : (List<NativeUnifiedADData>) (List) adList) {
                        adModel.setAdGDTType(data.getAdPatternType());
                        if (data.getAdPatternType() == 2) {
                            data.setVideoMute(false);
                            adModel.setAdType("vid");
                        } else {
                            adModel.setAdType("pic");
                        }
                    }
                    StatsReporter.reportAdLoaded(getContext(), adModel.getAdName(), adModel.getAdType());
                }
                // Renders the ad with the template built above, whose close callback is what
                // resumes the main video.
                AdHelperNativePro.Companion.show(nativeAdObject, adContainer, nativeTemplate, new NativeViewListener() {
                    @Override
                    public void onAdExposed(@NonNull String providerType) {
                        adModel.setAdState(EnumAdState.Showed);
                    }

                    @Override
                    public void onAdClicked(@NonNull String providerType) {
                        // A click pauses every ad from this helper. The click is reported only
                        // when a provider name was recorded on load.
                        adHelperNativePro.pauseAllAd();
                        AdModel model = adModel;
                        if (model != null && model.getAdName() != null) {
                            StatsReporter.reportClick(getContext(), adModel.getAdName(), adModel.getAdType());
                        }
                    }
                });
            }

            @Override
            public void onAdFailed(@NonNull String providerType, @Nullable String failedMsg) {}

            @Override
            public void onAdFailedAll(@Nullable String failedMsg) {
                // Runs when no provider delivered an ad. This path does not go through the
                // template, so it restarts playback itself.
                adModel.setAdState(EnumAdState.Error);
                MediaHelper.logDebug("onAdFailedAll", failedMsg);
                adFinished = true;
                setVisibility(View.GONE);
                controlWrapper.start();
                adViewListener.onAdError();
            }
        });
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public VideoPlayerAdFragment setAdViewListener(AdViewListener adViewListener) {
        this.adViewListener = adViewListener;
        return this;
    }

    /**
     * Callbacks to the host: onAdClick for a tap on the layer, onAdClose after the ad is closed,
     * onAdError after every provider has failed, and onFinish when back is pressed outside full
     * screen.
     */
    public interface AdViewListener {
        void onAdClick();

        void onAdClose();

        void onAdError();

        void onFinish();
    }
}
