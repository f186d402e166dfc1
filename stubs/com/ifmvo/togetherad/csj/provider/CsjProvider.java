package com.ifmvo.togetherad.csj.provider;

import com.ifmvo.togetherad.core.custom.splashSkip.BaseSplashSkipView;

/**
 * Stand-in for TogetherAd's CSJ provider settings (an ad SDK, not served).
 */
public class CsjProvider {
    public static class Native {
        public static final Native INSTANCE = new Native();
        public int nativeAdType;
        public int imageAcceptedWidth;
        public int imageAcceptedHeight;

        public void setNativeAdType(int type) {
            nativeAdType = type;
        }

        public void setImageAcceptedSize(int width, int height) {
            imageAcceptedWidth = width;
            imageAcceptedHeight = height;
        }
    }

    public static class Splash {
        public static final Splash INSTANCE = new Splash();
        public BaseSplashSkipView customSkipView;
        public long maxFetchDelay;
        public int imageAcceptedWidth;
        public int imageAcceptedHeight;

        public void setCustomSkipView(BaseSplashSkipView skipView) {
            customSkipView = skipView;
        }

        public void setMaxFetchDelay(long delay) {
            maxFetchDelay = delay;
        }

        public void setImageAcceptedSize(int width, int height) {
            imageAcceptedWidth = width;
            imageAcceptedHeight = height;
        }
    }
}
