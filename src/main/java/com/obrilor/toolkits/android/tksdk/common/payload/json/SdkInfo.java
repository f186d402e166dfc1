/*
 * Builds the identity part of the request JSON from channel info and SDK versions, and provides
 * helpers that namespace names with a package prefix. Qualified names, meaning those with an inner
 * underscore and a suffix, are left alone when prefixing. When joined with an updater key, they
 * are trimmed to their suffix. The instance fields are only used by toString; the static builder
 * reads ChannelInfo directly.
 */
package com.obrilor.toolkits.android.tksdk.common.payload.json;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.obrilor.toolkits.android.tksdk.common.identity.ChannelInfo;

public final class SdkInfo {
    // sdk版本
    @NonNull
    public String version;
    // 渠道信息
    @NonNull
    public String source;
    // fudid
    @NonNull
    public String fudid;
    // 原始udid
    @NonNull
    public String originUdid;
    // channel id
    @NonNull
    public String channelId;
    // originChannelId
    @NonNull
    public String originChannelId;
    @NonNull
    public String client;
    // 主SDK版本号
    @Nullable
    public SdkVersion mainSdk;
    //业务方版本号
    @Nullable
    public SdkVersion callerSdk;

    /**
     * True when the identifier is a dotted Java-style name followed by an underscore and an
     * alphanumeric suffix, such as "com.app_core". Otherwise any underscore that is neither the
     * first nor the last character also qualifies, so "a_b" passes but "_b" and "ab_" do not.
     */
    private static boolean isQualifiedName(final String identifier) {
        final String REGEX_NAME =
                "[a-zA-Z_][a-zA-Z0-9_]*(\\.[a-zA-Z_][a-zA-Z0-9_]*)*_[a-zA-Z0-9]+";
        if (Pattern.matches(REGEX_NAME, identifier)) {
            return true;
        }

        int pos = identifier.lastIndexOf('_');
        return pos > 0 && pos < identifier.length() - 1;
    }

    /**
     * Trims a qualified name to the text after its last underscore, so "com.app_core" becomes
     * "core"; unqualified names are returned unchanged.
     */
    private static String stripPrefix(@NonNull String name) {
        if (!isQualifiedName(name)) {
            return name;
        }

        int pos = name.lastIndexOf("_");
        if (pos == -1 || pos == name.length() - 1) {
            return name;
        }

        return name.substring(pos + 1);
    }

    @NonNull
    public static JSONObject buildRequestJson(@NonNull final ChannelInfo channelInfo,
                                              @Nullable SdkVersion mainSdk, @NonNull SdkVersion callerSdk,
                                              @Nullable Map<String, JSONObject> extObject) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("command_version", "1.1");
        info.put("origin_channel_id", channelInfo.getOriginChannelId());
        String channelId = channelInfo.getChannelId();
        info.put("string_channel_id", channelId);
        // A channel id that is null or not a decimal integer is sent as 0 in "channel_id", while
        // the raw text stays in "string_channel_id".
        int channelIdValue = 0;
        try {
            channelIdValue = Integer.valueOf(channelId);
        } catch (Throwable ignored) {
        }
        info.put("channel_id", channelIdValue);
        info.put("source", channelInfo.getChannelId());
        info.put("fudid", channelInfo.getFudid());
        info.put("origin_fudid", channelInfo.getOriginUdid());
        info.put("client", channelInfo.getClient());
        info.put("loggable", channelInfo.isLoggable());
        // 主SDK信息
        if (mainSdk != null) {
            // The "tksdk-main" key is added only when a main SDK is given, while "sdk-caller" is
            // always written.
            info.put("tksdk-main", SdkVersion.toJsonObject(mainSdk));
        }
        // sdk信息
        info.put("sdk-caller", SdkVersion.toJsonObject(callerSdk));

        putExtObject(info, extObject);

        return info;
    }

    /**
     * Prefixes an unqualified name with the package name and an underscore, so "cache" in package
     * "com.app" becomes "com.app_cache". A null context or an already qualified name is returned
     * as is, so repeated calls do not stack prefixes.
     */
    public static String withPackagePrefix(@Nullable Context ctx, String name) {
        if (ctx == null) {
            return name;
        }

        if (isQualifiedName(name)) {
            return name;
        }
        return ctx.getPackageName() + "_" + name;
    }

    public static String makeNamespacedKey(@Nullable Context ctx, String name) {
        // Puts an "n" in front of the prefixed name, for example "ncom.app_cache".
        return "n" + withPackagePrefix(ctx, name);
    }

    /**
     * Uses only the entry key's suffix, so entry "com.app_core" with updater "u1" yields
     * "core_u1".
     */
    public static String joinWithPrefix(@NonNull final String updaterKey, @NonNull final String entryKey) {
        return stripPrefix(entryKey) + "_" + updaterKey;
    }

    @Override
    @NonNull
    public String toString() {
        return String.format("version: %s, source: %s, client: %s, origin-channelId: %s, channelId: %s, origin-udid: %s, fudid: %s, main-sdk: %s, caller-sdk: %s",
                this.version, this.source, this.client, this.originChannelId,
                this.channelId, this.originUdid, this.fudid, (this.mainSdk == null ? "null" : this.mainSdk.toString()), (this.callerSdk == null ? "null" : this.callerSdk.toString()));
    }

    /**
     * Copies each map entry into a nested object under "ext-object". A null or empty map adds no
     * key at all, and a null value drops that key.
     */
    private static void putExtObject(JSONObject infoObject, Map<String, JSONObject> extObject) throws JSONException {
        if (extObject == null || extObject.isEmpty()) {
            return;
        }

        JSONObject extJsonObject = new JSONObject();
        for (String key : extObject.keySet()) {
            JSONObject valObject = extObject.get(key);
            extJsonObject.put(key, valObject);
        }

        infoObject.put("ext-object", extJsonObject);
    }

    public static class SdkVersion {
        @NonNull
        public final String name;
        @NonNull
        public final String version;

        public SdkVersion(final String name, final String version) {
            this.name = name;
            this.version = version;
        }

        private JSONObject toJson() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("name", this.name);
            object.put("version", this.version);
            return object;
        }

        @Override
        @NonNull
        public String toString() {
            return String.format("%s-%s", this.name, this.version);
        }

        public static JSONObject toJsonObject(final SdkVersion sdkVersion) throws JSONException {
            return sdkVersion.toJson();
        }
    }
}
