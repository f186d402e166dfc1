package com.ifmvo.togetherad.core.custom.native_;

/**
 * Stand-in for TogetherAd's native ad template (an ad SDK, not served): the app's choice of view
 * for each provider.
 */
public abstract class BaseNativeTemplate {
    public abstract BaseNativeView getNativeView(String adProviderType);
}
