package com.ifmvo.togetherad.gdt.provider;

/**
 * Stand-in for TogetherAd's GDT provider settings (an ad SDK, not served): the stand-in's plain
 * ads have no fetch timeout, so the setting is taken and not kept.
 */
public class GdtProvider {
    public static class Splash {
        public static final Splash INSTANCE = new Splash();

        public void setMaxFetchDelay(long delay) {
        }
    }
}
