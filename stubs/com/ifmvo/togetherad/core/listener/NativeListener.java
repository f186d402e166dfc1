package com.ifmvo.togetherad.core.listener;

import java.util.List;

/**
 * Stand-in for TogetherAd's native ad load callbacks (an ad SDK, not served).
 */
public interface NativeListener {
    default void onAdStartRequest(String providerType) {
    }

    default void onAdLoaded(String providerType, List<?> adList) {
    }

    default void onAdFailed(String providerType, String failedMsg) {
    }

    default void onAdFailedAll(String failedMsg) {
    }
}
