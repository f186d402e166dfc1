package com.cydarex.qkmovie.bean;

import java.io.Serializable;

/**
 * 单个播放列表对象
 */
public class PlayEpisodesModel implements Serializable {
    /**
     * Changing this serialVersionUID makes episodes serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 5842897521160216501L;
    private String episode;
    private String name;
    private String playLink;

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
}
