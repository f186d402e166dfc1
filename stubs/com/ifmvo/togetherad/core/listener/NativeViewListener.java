package com.ifmvo.togetherad.core.listener;

/**
 * Stand-in for TogetherAd's native ad view callbacks (an ad SDK, not served).
 */
public interface NativeViewListener {
    default void onAdExposed(String providerType) {
    }

    default void onAdClicked(String providerType) {
    }
}
