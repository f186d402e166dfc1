package com.ifmvo.togetherad.core.entity;

/**
 * Stand-in for TogetherAd's provider entry (an ad SDK, not served): a provider's type and the
 * class that serves it.
 */
public class AdProviderEntity {
    private final String providerType;
    private final String classPath;

    public AdProviderEntity(String providerType, String classPath) {
        this.providerType = providerType;
        this.classPath = classPath;
    }

    public String getProviderType() {
        return providerType;
    }

    public String getClassPath() {
        return classPath;
    }
}
