package com.ifmvo.togetherad.core.utils;

import android.content.Context;

/**
 * Stand-in for TogetherAd's screen helper (an ad SDK, not served): the display's size in pixels.
 */
public class ScreenUtil {
    public static final ScreenUtil INSTANCE = new ScreenUtil();

    public int getDisplayMetricsWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getDisplayMetricsHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
