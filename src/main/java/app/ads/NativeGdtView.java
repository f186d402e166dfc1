/*
 * Renders a GDT self-rendered ad and lays a countdown-and-skip badge over it. showNative casts the
 * ad, adds a SkipCountdownView to the container and starts a PausableCountdown that lasts as long
 * as the video, or 5 seconds for other ads. Each tick updates the badge. A permitted skip click or
 * the countdown's stop callback hands the ad id to the close listener. For video ads the media
 * listener drives the same timer through pauseTimer, resumeTimer and stopTimer, which callers may
 * also use.
 */
package app.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydarex.qkmovie.R;
import com.ifmvo.togetherad.core.listener.NativeViewListener;
import com.ifmvo.togetherad.gdt.native_.view.BaseNativeViewGdt;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import app.util.PausableCountdown;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 广点通自渲染广告视图，附带倒计时跳过按钮
 */

public class NativeGdtView extends BaseNativeViewGdt {

    /**
     * Set on each tick to the whole seconds still left (millisUntilFinished / 1000, truncated), so
     * the skip click can tell how far the countdown has run.
     */
    private int elapsedSeconds = 0;
    private NativeUnifiedADData adData;
    /**
     * Null until the first showNative, which is why every timer method checks it first; each later
     * showNative replaces it.
     */
    private PausableCountdown timer;

    public NativeGdtView() {
    }

    public NativeGdtView(@Nullable Function1<? super String, Unit> listener) {
        super(listener);
        // Kept in this class's own field because the skip click and the countdown's stop callback
        // invoke it directly.
        closeListener = listener;
    }


    /**
     * These three are no-ops when called before showNative has created a timer.
     */
    public void pauseTimer() {
        if (timer != null) {
            timer.pause();
        }
    }

    public void resumeTimer() {
        if (timer != null) {
            timer.resume();
        }
    }

    public void stopTimer() {
        if (timer != null) {
            timer.stop();
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ad_item_play_screen_gdt_view;
    }

    @Nullable
    @Override
    public MediaView getMediaView() {
        return getRootView().findViewById(R.id.gdt_media_view);
    }

    @Nullable
    @Override
    public ImageView getMainImageView() {
        return getRootView().findViewById(R.id.img_poster);
    }

    @Nullable
    @Override
    public NativeAdContainer getNativeAdContainer() {
        return getRootView().findViewById(R.id.native_ad_container);
    }

    @Nullable
    @Override
    public Button getPlayButton() {
        return super.getPlayButton();
    }

    @Nullable
    @Override
    public View getCloseButton() {
        return super.getCloseButton();
    }

    @Nullable
    @Override
    public Button getActionButton() {
        return super.getActionButton();
    }

    /**
     * Set only by the listener constructor; with the no-arg constructor it stays null and neither
     * a skip nor the countdown end reports the ad id.
     */
    private Function1<? super String, Unit> closeListener;

    @Override
    public void showNative(@NonNull final String id, @NonNull Object nativeAd, @NonNull final ViewGroup adContainer, @Nullable NativeViewListener listener) {
        super.showNative(id, nativeAd, adContainer, listener);

        // Assumes the provider hands over a NativeUnifiedADData; any other object makes this cast
        // throw ClassCastException.
        adData = (NativeUnifiedADData) nativeAd;
        // Pattern type 2 is treated as video and uses the reported video length; everything else
        // counts down 5000. The value is read as milliseconds, as the divisions by 1000 below
        // show.
        long duration=adData.getAdPatternType() == 2 ? adData.getVideoDuration() : 5000;
        // Top margin 30; whole seconds of the duration, e.g. 15500 ms gives (int) 15.5 = 15; the
        // countdown-driven skip display is enabled only for video ads.
        final SkipCountdownView skipCountdownView = new SkipCountdownView(30, (int) (duration / 1000f), adData.getAdPatternType() == 2);
        View view = skipCountdownView.onCreateSkipView(adContainer.getContext());
        adContainer.addView(view, skipCountdownView.getLayoutParams());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adData.getAdPatternType() == 2) {
                    // With a total of 15 seconds and 12 left, 15 - 12 = 3 is under 5 and the click
                    // is ignored; with 9 left, 6 passes and the ad closes.
                    if ((int) (duration / 1000f) - elapsedSeconds < 5) {//视频广告：与总时长相差不足5秒时不可跳过
                        return;
                    }
                }
                if (timer != null) {
                    timer.stop();
                }
                if (closeListener != null) {
                    closeListener.invoke(id);
                }
            }
        });

        // Stops the countdown from an earlier showNative on this view before the field is
        // overwritten.
        if(timer != null){
            timer.stop();
        }
        // One tick per 1000 ms across the whole duration; pause and resume need no extra work
        // here.
        timer=new PausableCountdown(duration, 1000L,new PausableCountdown.Controller() {
            @Override
            public void pause() {

            }

            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 12400 ms left becomes 12, which the badge shows as "12s".
                elapsedSeconds = (int) (millisUntilFinished / 1000f);
                skipCountdownView.handleTime(elapsedSeconds);
            }

            @Override
            public void stop() {
                // Clears the entire ad container, not just the badge, before the close listener
                // receives the ad id.
                adContainer.removeAllViews();
                if (closeListener != null) {
                    closeListener.invoke(id);
                }
            }

            @Override
            public void resume() {

            }
        });
        // Scheduled only after the badge is inflated and added, because onTick writes into its
        // cached views.
        timer.scheduleTick();

        // Only video ads bind a media view; their playback callbacks keep the countdown in step
        // with the video.
        if (adData.getAdPatternType() == 2) {
            // Autoplays muted in the feed, keeps sound on the detail page, shows cover image and
            // progress bar, and turns off user playback controls.
            VideoOption option = new VideoOption.Builder()
                    .setAutoPlayPolicy(1)
                    .setAutoPlayMuted(true)
                    .setDetailPageMuted(false)
                    .setNeedCoverImage(true)
                    .setNeedProgressBar(true)
                    .setEnableDetailPage(true)
                    .setEnableUserControl(false)
                    .build();

            adData.bindMediaView(getMediaView(), option, new NativeADMediaListener() {
                @Override
                public void onVideoLoaded(int videoDuration) {
                }

                @Override
                public void onVideoCompleted() {
                    // Completion and errors end the countdown at once, even if time is left on it.
                    stopTimer();
                }

                @Override
                public void onVideoReady() {
                }

                @Override
                public void onVideoStart() {

                }

                @Override
                public void onVideoPause() {
                    // Pausing or resuming the video pauses or resumes the skip countdown with it.
                    pauseTimer();
                }

                @Override
                public void onVideoResume() {
                    resumeTimer();
                }

                @Override
                public void onVideoError(AdError adError) {
                    stopTimer();
                }

                @Override
                public void onVideoStop() {

                }

                @Override
                public void onVideoLoading() {

                }

                @Override
                public void onVideoClicked() {

                }

                @Override
                public void onVideoInit() {

                }
            });
        }
    }
}
