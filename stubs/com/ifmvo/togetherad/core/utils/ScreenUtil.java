package com.ifmvo.togetherad.core.utils;

import android.content.Context;

/**
 * Stand-in for TogetherAd's screen helper (an ad SDK, not served).
 */
public class ScreenUtil {
    public static final ScreenUtil INSTANCE = new ScreenUtil();

    public int getDisplayMetricsWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
