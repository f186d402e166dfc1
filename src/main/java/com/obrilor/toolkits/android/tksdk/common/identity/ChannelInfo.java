/*
 * Carries one channel's identifiers, and create derives channelId and fudid from the origin
 * channel id and origin udid through SdkInfo helpers. Every string field is fixed at construction;
 * only the loggable flag can change afterwards, through setLoggable.
 */
package com.obrilor.toolkits.android.tksdk.common.identity;

import androidx.annotation.NonNull;

import com.obrilor.toolkits.android.tksdk.common.payload.json.SdkInfo;

public class ChannelInfo {

    /** 频道 */
    @NonNull
    private final String channelId;
    /** 原始频道 */
    @NonNull
    private final String originChannelId;
    /** 由原始udid与原始频道生成 */
    @NonNull
    private final String fudid;
    /** 原始udid */
    @NonNull
    private final String originUdid;
    /** 渠道客户端标识，如tv */
    @NonNull
    private final String client;
    /** 是否支持日志 */
    private boolean loggable;

    /**
     * Takes originChannelId before channelId, unlike the field order, and every parameter but the
     * last is a String, so swapped arguments still compile.
     */
    private ChannelInfo(@NonNull String originChannelId, @NonNull String channelId, @NonNull String client,
                        @NonNull String originUdid, @NonNull String fudid, boolean loggable) {
        this.channelId = channelId;
        this.originChannelId = originChannelId;
        this.fudid = fudid;
        this.originUdid = originUdid;
        this.client = client;
        this.loggable = loggable;
    }

    public static ChannelInfo create(@NonNull String originChannelId, @NonNull String client,
                                     @NonNull String originUdid, boolean loggable) {
        // channelId comes from makeNamespacedKey with a null first argument, and fudid from
        // joinWithPrefix of the origin udid and origin channel id, so callers supply only the
        // origin values.
        return new ChannelInfo(originChannelId,
                SdkInfo.makeNamespacedKey(null, originChannelId),
                client, originUdid,
                SdkInfo.joinWithPrefix(originUdid, originChannelId),
                loggable);
    }

    public static boolean isTvClient(String client) {
        // Compares case-insensitively, so TV or Tv also match, and a null client yields false
        // because equalsIgnoreCase(null) returns false.
        return "tv".equalsIgnoreCase(client);
    }

    /** 原始频道 */
    @NonNull
    public String getOriginChannelId() {
        return originChannelId;
    }

    /** 渠道客户端标识，如tv */
    @NonNull
    public String getClient() {
        return client;
    }

    /** 由原始udid与原始频道生成 */
    @NonNull
    public String getFudid() {
        return fudid;
    }

    /** 原始udid */
    @NonNull
    public String getOriginUdid() {
        return originUdid;
    }

    public boolean isLoggable() {
        return loggable;
    }

    public boolean isTv() {
        return isTvClient(getClient());
    }

    @NonNull
    public String getChannelId() {
        return channelId;
    }

    public void setLoggable(boolean loggable) {
        this.loggable = loggable;
    }

    @Override
    @NonNull
    public String toString() {
        return String.format("channelId: %s, origin_channelId: %s, fudid: %s, origin_udid: %s, client: %s, loggable: %s",
                channelId, originChannelId, fudid, originUdid, client, loggable);
    }
}
