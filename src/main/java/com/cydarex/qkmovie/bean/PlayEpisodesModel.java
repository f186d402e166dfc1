/*
 * Holds one play-list entry: an episode label, a name and a play link, plus the short-video fields
 * described below. Only episode, name, playLink and realUrl have setters; from videoId on, the
 * fields are only read through getters, so nothing in this class assigns them. The fixed
 * serialVersionUID keeps instances serialized earlier readable after fields are added or removed.
 */
package com.cydarex.qkmovie.bean;

import java.io.Serializable;

/**
 * 单个播放列表对象
 */
public class PlayEpisodesModel implements Serializable {
    /**
     * Changing this value makes any stored serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = 5842897521160216501L;
    private String episode;
    private String name;
    private String playLink;
    /**
     * 以下为短视频的字段：videoId 与 playLink 交给播放 SDK 取地址，realUrl 是取到的地址（只在本地），
     * video 是短视频所属的影片，tag 是作者合集的专辑号，duration 为秒数
     */
    private String realUrl;
    private String videoId;
    private String videoName;
    private AlbumModel video;
    private String picW;
    private String picH;
    private String authorId;
    private String authorIcon;
    private String authorIntro;
    private String tag;
    private String channel;
    private String duration;

    public String getEpisode() {
        return episode;
    }

    public String getName() {
        return name;
    }

    public String getPlayLink() {
        return playLink;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayLink(String playLink) {
        this.playLink = playLink;
    }

    public String getRealUrl() {
        return realUrl;
    }

    public void setRealUrl(String realUrl) {
        this.realUrl = realUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public AlbumModel getVideo() {
        return video;
    }

    public String getPicW() {
        return picW;
    }

    public String getPicH() {
        return picH;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public String getAuthorIntro() {
        return authorIntro;
    }

    public String getTag() {
        return tag;
    }

    public String getChannel() {
        return channel;
    }

    public String getDuration() {
        return duration;
    }
}
