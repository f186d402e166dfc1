package com.ifmvo.togetherad.core.custom.splashSkip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for TogetherAd's splash skip view (an ad SDK, not served): the app's own view that
 * shows the seconds left and lets the user skip.
 */
public abstract class BaseSplashSkipView {
    public abstract View onCreateSkipView(Context context);

    public abstract ViewGroup.LayoutParams getLayoutParams();

    public abstract void handleTime(int second);
}
