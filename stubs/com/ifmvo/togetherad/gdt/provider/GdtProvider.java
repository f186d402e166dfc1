package com.ifmvo.togetherad.gdt.provider;

/**
 * Stand-in for TogetherAd's GDT provider settings (an ad SDK, not served).
 */
public class GdtProvider {
    public static class Splash {
        public static final Splash INSTANCE = new Splash();
        public long maxFetchDelay;

        public void setMaxFetchDelay(long delay) {
            maxFetchDelay = delay;
        }
    }
}
