package com.ifmvo.togetherad.core.helper;

import android.app.Activity;
import android.view.ViewGroup;

import com.ifmvo.togetherad.core.listener.SplashListener;

/**
 * Stand-in for TogetherAd's splash helper (an ad SDK, not served). No ad provider is registered,
 * so every request ends in onAdFailedAll.
 */
public class AdHelperSplash {
    public static final AdHelperSplash INSTANCE = new AdHelperSplash();

    public void show(Activity activity, String alias, ViewGroup container, SplashListener listener) {
        listener.onAdFailedAll("no ad provider for " + alias);
    }
}
