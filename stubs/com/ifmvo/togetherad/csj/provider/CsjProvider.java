package com.ifmvo.togetherad.csj.provider;

import com.ifmvo.togetherad.core.custom.splashSkip.BaseSplashSkipView;

/**
 * Stand-in for TogetherAd's CSJ provider settings (an ad SDK, not served). The splash keeps the
 * app's skip view; the stand-in's plain ads have no use for the other settings, which are taken
 * and not kept.
 */
public class CsjProvider {
    public static class Native {
        public static final Native INSTANCE = new Native();

        public void setNativeAdType(int type) {
        }

        public void setImageAcceptedSize(int width, int height) {
        }
    }

    public static class Splash {
        public static final Splash INSTANCE = new Splash();
        public BaseSplashSkipView customSkipView;

        public void setCustomSkipView(BaseSplashSkipView skipView) {
            customSkipView = skipView;
        }

        public void setMaxFetchDelay(long delay) {
        }

        public void setImageAcceptedSize(int width, int height) {
        }
    }
}
