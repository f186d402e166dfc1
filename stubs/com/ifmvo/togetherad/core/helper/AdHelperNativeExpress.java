package com.ifmvo.togetherad.core.helper;

/**
 * Stand-in for TogetherAd's template ad helper (an ad SDK, not served). The app only declares a
 * field of this type.
 */
public class AdHelperNativeExpress {
}
