package com.ifmvo.togetherad.core.listener;

/**
 * Stand-in for TogetherAd's splash callbacks (an ad SDK, not served).
 */
public interface SplashListener {
    default void onAdStartRequest(String providerType) {
    }

    default void onAdLoaded(String providerType) {
    }

    default void onAdFailed(String providerType, String failedMsg) {
    }

    default void onAdFailedAll(String failedMsg) {
    }

    default void onAdClicked(String providerType) {
    }

    default void onAdExposure(String providerType) {
    }

    default void onAdDismissed(String providerType) {
    }
}
