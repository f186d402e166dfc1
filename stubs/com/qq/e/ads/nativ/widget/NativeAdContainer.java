package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for GDT's ad container (an ad SDK, not served): a plain frame that takes the ad's clicks.
 */
public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
