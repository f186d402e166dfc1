/*
 * Groups one play source: its name, link, an int play type, an episode status string and the list
 * of PlayEpisodesModel entries under it. It is a plain Serializable bean with a getter and setter
 * for each field.
 */
package com.cydarex.qkmovie.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 单个播放源对象
 */
public class PlaySourceModel implements Serializable {
    private static final long serialVersionUID = 3902345228766400645L;
    private String episodeStatus;
    /**
     * Serializing this model also serializes every element, which works because PlayEpisodesModel
     * is itself Serializable.
     */
    private List<PlayEpisodesModel> episodes;
    private String name;
    private String playLink;
    /**
     * Being a primitive, this reads 0 when never set, not null.
     */
    private int playType;

    public String getEpisodeStatus() {
        return episodeStatus;
    }

    public List<PlayEpisodesModel> getEpisodes() {
        return episodes;
    }

    public String getName() {
        return name;
    }

    public String getPlayLink() {
        return playLink;
    }

    public int getPlayType() {
        return playType;
    }

    public void setEpisodeStatus(String episodeStatus) {
        this.episodeStatus = episodeStatus;
    }

    public void setEpisodes(List<PlayEpisodesModel> episodes) {
        this.episodes = episodes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayLink(String playLink) {
        this.playLink = playLink;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }
}
