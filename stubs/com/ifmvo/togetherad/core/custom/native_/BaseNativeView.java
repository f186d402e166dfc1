package com.ifmvo.togetherad.core.custom.native_;

import android.view.ViewGroup;

import com.ifmvo.togetherad.core.listener.NativeViewListener;

/**
 * Stand-in for TogetherAd's native ad view (an ad SDK, not served): shows one loaded ad in a
 * container.
 */
public abstract class BaseNativeView {
    public abstract void showNative(String adProviderType, Object adObject, ViewGroup container, NativeViewListener listener);
}
