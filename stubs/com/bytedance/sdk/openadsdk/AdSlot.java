/*
 * Ignored here; the CSJ SDK picks the ad unit by it.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the CSJ ad SDK's ad request (an ad service, not served): how many ads; the
 * stand-in serves every slot alike.
 */
public class AdSlot {
    private final int adCount;

    private AdSlot(int adCount) {
        this.adCount = adCount;
    }

    public int getAdCount() {
        return adCount;
    }

    public static class Builder {
        private int adCount = 1;

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(adCount);
        }
    }
}
