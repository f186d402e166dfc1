/*
 * Sends analytics events to Umeng's MobclickAgent. Each public method fixes an event id and a list
 * of alternating key and value strings, and the private report method builds the attribute map
 * from them and submits it. Ad events come with or without a scene. The video events describe
 * short clips and album playback.
 */
package app.util.stats;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 界面统计：每个事件交给友盟
 */
public class StatsReporter {

    public static void reportExposure(Context context, String provider, String adType) {
        // Uses the same event id as the four-argument overload, just without the scene attribute.
        report(context, "ad_exposure", "provider", provider, "type", adType);
    }

    public static void reportClick(Context context, String provider, String adType) {
        report(context, "ad_click", "provider", provider, "type", adType);
    }

    public static void reportAdLoaded(Context context, String provider, String adType) {
        report(context, "ad_loaded", "provider", provider, "type", adType);
    }

    /**
     * 广告位 scene（如短视频流里的 "draw-jx"）上的广告
     */
    public static void reportExposure(Context context, String provider, String adType, String scene) {
        report(context, "ad_exposure", "provider", provider, "type", adType, "scene", scene);
    }

    public static void reportClick(Context context, String provider, String adType, String scene) {
        report(context, "ad_click", "provider", provider, "type", adType, "scene", scene);
    }

    public static void reportAdRequest(Context context, String provider, String adType, String scene) {
        report(context, "ad_request", "provider", provider, "type", adType, "scene", scene);
    }

    /**
     * 短视频被翻到（show）、开始播放（play）
     */
    public static void reportVideoShow(Context context, String videoId, String name, String albumId, String albumName,
                                       String type, String screen, String channel) {
        report(context, "short_video_show", "videoId", videoId, "name", name, "albumId", albumId, "albumName", albumName,
                "type", type, "screen", screen, "channel", channel);
    }

    public static void reportVideoPlay(Context context, String videoId, String name, String albumId, String albumName,
                                       String type, String screen, String channel) {
        report(context, "short_video_play", "videoId", videoId, "name", name, "albumId", albumId, "albumName", albumName,
                "type", type, "screen", screen, "channel", channel);
    }

    /**
     * 专辑详情的播放页被浏览：screen 为“半屏”或“全屏”
     */
    public static void reportView(Context context, String albumId, String name, String type, String screen) {
        report(context, "video_view", "albumId", albumId, "name", name, "type", type, "screen", screen);
    }

    public static void reportPlay(Context context, String albumId, String name, String type, String screen) {
        report(context, "video_play", "albumId", albumId, "name", name, "type", type, "screen", screen);
    }

    /**
     * 一次点选：事件与所选的文字
     */
    public static void reportEvent(Context context, String eventId, String label) {
        // Here the caller supplies the event id, unlike in the other methods, so any event can
        // carry a single label.
        report(context, eventId, "label", label);
    }

    /**
     * keyValues must alternate key and value. For example, ("ad_click", "provider", "csj", "type",
     * "draw") sends {provider=csj, type=draw}.
     */
    private static void report(Context context, String eventId, String... keyValues) {
        Map<String, String> map = new HashMap<>();
        // The i + 1 < length test drops an unpaired last key. A repeated key keeps its last value,
        // and a null value is stored as null because HashMap allows it.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        MobclickAgent.onEvent(context, eventId, map);
    }
}
