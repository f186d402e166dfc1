package com.ifmvo.togetherad.core;

import com.ifmvo.togetherad.core.entity.AdProviderEntity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for TogetherAd's registry of ad providers (an ad SDK, not served). A request is tried
 * with each registered provider in turn; with none registered it fails.
 */
public class TogetherAd {
    public static final TogetherAd INSTANCE = new TogetherAd();

    private final Map<String, AdProviderEntity> mProviders = new LinkedHashMap<>();

    public void addProvider(AdProviderEntity entity) {
        mProviders.put(entity.getProviderType(), entity);
    }

    public Map<String, AdProviderEntity> getMProviders() {
        return mProviders;
    }
}
