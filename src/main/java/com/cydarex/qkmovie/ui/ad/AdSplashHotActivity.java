/*
 * Shows a full-screen splash ad through TogetherAd's AdHelperSplash and closes itself when the ad
 * ends or every provider fails. startActivity launches it, and initViews finds the ad container.
 * onRetry sets a countdown skip view and the screen size on the CSJ splash provider before
 * requesting the ad into that container, so it needs initViews to have run first. The listener
 * logs load events, reports clicks and exposures, and finishes the activity through a delayed post
 * on the container. Back presses are swallowed, so the user cannot leave before the ad closes.
 */
package com.cydarex.qkmovie.ui.ad;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.BarUtils;
import com.ifmvo.togetherad.core.helper.AdHelperSplash;
import com.ifmvo.togetherad.core.listener.SplashListener;
import com.ifmvo.togetherad.core.utils.ScreenUtil;
import com.ifmvo.togetherad.csj.provider.CsjProvider;
import com.cydarex.qkmovie.base.BaseActivity;

import app.ads.SkipCountdownView;
import app.util.MediaHelper;
import app.util.stats.StatsReporter;

public class AdSplashHotActivity extends BaseActivity {

    private final String logTag = "AdSplashHotActivity";

    private FrameLayout splashContainer;

    public static void startActivity(@NonNull final Context context) {
        context.startActivity(new Intent(context, AdSplashHotActivity.class));
    }

    @Override
    public void onBackPressedSupport() {
        // 不允许取消
    }

    @Override
    public int getLayoutId() {
        return com.cydarex.qkmovie.R.layout.activity_ad_splash;
    }

    @Override
    public void initViews() {
        BarUtils.setStatusBarVisibility(this, true);
        splashContainer = findViewById(com.cydarex.qkmovie.R.id.adContainer);
    }

    @Override
    public void onRetry() {
        super.onRetry();

        // These provider settings must be in place before show so the request uses the custom
        // countdown skip view and asks for creatives at the full display size.
        CsjProvider.Splash.INSTANCE.setCustomSkipView(new SkipCountdownView());
        CsjProvider.Splash.INSTANCE.setImageAcceptedSize(ScreenUtil.INSTANCE.getDisplayMetricsWidth(this), ScreenUtil.INSTANCE.getDisplayMetricsHeight(this));

        // "ad_splash" is the placement key handed to the helper, and splashContainer must already
        // be non-null here.
        AdHelperSplash.INSTANCE.show(this, "ad_splash", splashContainer, new SplashListener() {
            @Override
            public void onAdDismissed(@NonNull String providerName) {
                MediaHelper.logDebug(logTag, "onAdDismissed：" + providerName);
                // Closes with no delay once the ad is dismissed.
                finishDelayed(0L);
            }

            @Override
            public void onAdClicked(@NonNull String providerName) {
                // Reports the click with the provider name and the fixed "pic" label;
                // currentActivity comes from BaseActivity.
                StatsReporter.reportClick(currentActivity, providerName, "pic");
            }

            @Override
            public void onAdLoaded(@NonNull String providerName) {
                MediaHelper.logDebug(logTag, "onAdLoaded：" + providerName);
            }

            @Override
            public void onAdStartRequest(@NonNull String providerName) {
                MediaHelper.logDebug(logTag, "onAdStartRequest：" + providerName);
            }

            @Override
            public void onAdExposure(@NonNull String providerName) {
                StatsReporter.reportExposure(currentActivity, providerName, "pic");
            }

            @Override
            public void onAdFailed(@NonNull String providerName, @Nullable String message) {
                // One provider failing is only logged; closing the screen is left to
                // onAdFailedAll.
                MediaHelper.logDebug(logTag, "onAdFailed：" + providerName + message);
            }

            @Override
            public void onAdFailedAll(@Nullable String message) {
                MediaHelper.logDebug(logTag, "onAdFailedAll：" + message);
                // Waits one second before closing when no provider could show an ad.
                finishDelayed(1000L);
            }
        });
    }

    /**
     * Public hook with the same effect as closeActivity, but it closes at once instead of through
     * a posted delay.
     */
    public void finishSplash() {
        finish();
    }

    private void finishDelayed(Long delayMillis) {
        // Posting through the container runs the close on the UI thread after delayMillis; even
        // with 0 it runs only after the current callback returns.
        splashContainer.postDelayed(this::closeActivity, delayMillis);
    }

    private void closeActivity() {
        finish();
    }

}
