package com.ifmvo.togetherad.core.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ifmvo.togetherad.core.TogetherAd;
import com.ifmvo.togetherad.core.custom.splashSkip.BaseSplashSkipView;
import com.ifmvo.togetherad.core.entity.AdProviderEntity;
import com.ifmvo.togetherad.core.listener.SplashListener;
import com.ifmvo.togetherad.csj.provider.CsjProvider;

/**
 * Stand-in for TogetherAd's splash helper (an ad SDK, not served). It tries the registered
 * providers in order; a provider whose class can't be loaded fails and the next one is asked.
 * The first one that serves puts one plain ad into the container, with its skip view counting
 * down, and reports dismissal when the time is up or the skip view is tapped. With no provider
 * left the request ends in onAdFailedAll.
 */
public class AdHelperSplash {
    public static final AdHelperSplash INSTANCE = new AdHelperSplash();
    /** Seconds a splash ad stays on screen. */
    private static final int SHOW_SECONDS = 5;

    public void show(Activity activity, String alias, ViewGroup container, SplashListener listener) {
        for (AdProviderEntity provider : TogetherAd.INSTANCE.getMProviders().values()) {
            String type = provider.getProviderType();
            listener.onAdStartRequest(type);
            try {
                Class.forName(provider.getClassPath());
            } catch (ClassNotFoundException e) {
                listener.onAdFailed(type, "provider not found: " + provider.getClassPath());
                continue;
            }
            listener.onAdLoaded(type);
            new SplashAd(activity, type, container, listener).run();
            listener.onAdExposure(type);
            return;
        }
        listener.onAdFailedAll("no ad provider for " + alias);
    }

    /** The ad on screen: ticks once a second, then reports its dismissal once. */
    private static class SplashAd implements Runnable {
        private final String type;
        private final SplashListener listener;
        private final TextView adView;
        private final BaseSplashSkipView skip;
        private View skipView;
        private int secondsLeft = SHOW_SECONDS;

        SplashAd(Activity activity, String type, ViewGroup container, SplashListener listener) {
            this.type = type;
            this.listener = listener;
            adView = new TextView(activity);
            adView.setText("广告 " + type);
            adView.setGravity(Gravity.CENTER);
            adView.setTextColor(Color.WHITE);
            adView.setBackgroundColor(Color.parseColor("#3F51B5"));
            adView.setOnClickListener(v -> listener.onAdClicked(type));
            container.removeAllViews();
            container.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            skip = "csj".equals(type) ? CsjProvider.Splash.INSTANCE.customSkipView : null;
            if (skip != null) {
                skipView = skip.onCreateSkipView(activity);
                skipView.setOnClickListener(v -> dismiss());
                container.addView(skipView, skip.getLayoutParams());
            }
        }

        @Override
        public void run() {
            if (secondsLeft == 0) {
                dismiss();
                return;
            }
            if (skip != null) {
                skip.handleTime(secondsLeft);
            }
            secondsLeft--;
            adView.postDelayed(this, 1000);
        }

        private void dismiss() {
            adView.removeCallbacks(this);
            if (skipView != null) {
                skipView.setOnClickListener(null);
            }
            listener.onAdDismissed(type);
        }
    }
}
