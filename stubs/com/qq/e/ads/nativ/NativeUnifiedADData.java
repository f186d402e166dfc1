package com.qq.e.ads.nativ;

import com.qq.e.ads.cfg.VideoOption;

/**
 * Stand-in for GDT's native ad data (an ad SDK, not served): one plain picture ad with a title.
 */
public class NativeUnifiedADData {
    /** GDT's pattern for a picture ad; 2 is a video ad. */
    private static final int PICTURE = 1;
    private final String title;

    public NativeUnifiedADData(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Always gives the picture pattern here, whereas GDT's class reports the loaded ad's pattern,
     * video included.
     */
    public int getAdPatternType() {
        return PICTURE;
    }

    public int getVideoDuration() {
        return 0;
    }

    /** A picture ad has no sound to mute. */
    public void setVideoMute(boolean mute) {
    }

    /** A picture ad has no video to bind. */
    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
    }
}
