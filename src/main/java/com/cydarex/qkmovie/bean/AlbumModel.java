/*
 * Serializable album record in two groups. The first holds descriptive fields as received, with
 * score, year and episode fields all kept as strings, plus a list of play sources. The second
 * group, the m-prefixed fields, holds the viewer's playback state: the chosen source and episode,
 * position, total time, percent, and the finished and selected flags. None of these values are
 * derived from the others here, so each must be set on its own.
 */
package com.cydarex.qkmovie.bean;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

public class AlbumModel<T> implements Serializable {
    /**
     * Fixed id for Java serialization. Changing it makes previously serialized instances fail to
     * read back with InvalidClassException.
     */
    private static final long serialVersionUID = 6315650473984522510L;
    private String albumId;
    private String name;
    private String score;
    private String screenYear;
    private String videoType;
    private String actorName;
    private String wonderfulEpisode;
    private String picH;
    private String picW;
    private String playLink;
    private String directorName;
    private String description;
    private String currentEpisode;
    private String areaName;
    private String episodeStatus;
    /**
     * Null until setSourceList runs. Because the list is serialized with the album, its
     * PlaySourceModel elements must be serializable too, or writing fails with
     * NotSerializableException.
     */
    private List<PlaySourceModel>sourceList;
    private String wonderfulTime;
    private String playCode;
    @Nullable
    private String source;
    private String playType;

    /**
     * Playback-state fields are not transient, so they are saved and restored along with the
     * album's descriptive data.
     */
    private PlaySourceModel mCurrPlaySource;//当前选中的播放源
    private PlayEpisodesModel mCurrPlayEpisodes;//当前播放的集数
    private long mCurrentProcess;//当前进度
    private long mTotalTime;//总时长
    /**
     * Nothing here computes this from mCurrentProcess and mTotalTime, so code that updates those
     * must update it as well.
     */
    private int mCurPercent;//播放百分比
    private boolean mPlayFinished;//播放是否完成
    private boolean mIsSelected;//是否选中
    private String mRefer;//从哪个页面打开


    public String getActorName() {
        return actorName;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getCurrentEpisode() {
        return currentEpisode;
    }

    public String getDescription() {
        return description;
    }

    public String getDirectorName() {
        return directorName;
    }

    public String getEpisodeStatus() {
        return episodeStatus;
    }

    public String getName() {
        return name;
    }

    public String getPicH() {
        return picH;
    }

    public String getPicW() {
        return picW;
    }

    public String getPlayCode() {
        return playCode;
    }

    public String getPlayLink() {
        return playLink;
    }

    public String getPlayType() {
        return playType;
    }

    public String getScore() {
        return score;
    }

    public String getScreenYear() {
        return screenYear;
    }

    public String getSource() {
        return source;
    }

    public List<PlaySourceModel> getSourceList() {
        return sourceList;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getWonderfulEpisode() {
        return wonderfulEpisode;
    }

    public String getWonderfulTime() {
        return wonderfulTime;
    }

    /**
     * The accessors keep the m prefix in their names, such as getmCurPercent and ismIsSelected, so
     * callers and property-name tools must use these exact forms.
     */
    public int getmCurPercent() {
        return mCurPercent;
    }

    public PlayEpisodesModel getmCurrPlayEpisodes() {
        return mCurrPlayEpisodes;
    }

    public PlaySourceModel getmCurrPlaySource() {
        return mCurrPlaySource;
    }

    public long getmCurrentProcess() {
        return mCurrentProcess;
    }

    public long getmTotalTime() {
        return mTotalTime;
    }

    public boolean ismIsSelected() {
        return mIsSelected;
    }

    public boolean ismPlayFinished() {
        return mPlayFinished;
    }

    public void setActorName(String actorName) {
        this.actorName = actorName;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setCurrentEpisode(String currentEpisode) {
        this.currentEpisode = currentEpisode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDirectorName(String directorName) {
        this.directorName = directorName;
    }

    public void setEpisodeStatus(String episodeStatus) {
        this.episodeStatus = episodeStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicH(String picH) {
        this.picH = picH;
    }

    public void setPicW(String picW) {
        this.picW = picW;
    }

    public void setPlayCode(String playCode) {
        this.playCode = playCode;
    }

    public void setPlayLink(String playLink) {
        this.playLink = playLink;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setScreenYear(String screenYear) {
        this.screenYear = screenYear;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceList(List<PlaySourceModel> sourceList) {
        this.sourceList = sourceList;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setWonderfulEpisode(String wonderfulEpisode) {
        this.wonderfulEpisode = wonderfulEpisode;
    }

    public void setWonderfulTime(String wonderfulTime) {
        this.wonderfulTime = wonderfulTime;
    }

    public void setmCurPercent(int mCurPercent) {
        this.mCurPercent = mCurPercent;
    }

    public void setmCurrPlayEpisodes(PlayEpisodesModel mCurrPlayEpisodes) {
        this.mCurrPlayEpisodes = mCurrPlayEpisodes;
    }

    public void setmCurrPlaySource(PlaySourceModel mCurrPlaySource) {
        this.mCurrPlaySource = mCurrPlaySource;
    }

    public void setmCurrentProcess(long mCurrentProcess) {
        this.mCurrentProcess = mCurrentProcess;
    }

    public void setmIsSelected(boolean mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    public void setmRefer(String mRefer) {
        this.mRefer = mRefer;
    }

    public void setmPlayFinished(boolean mPlayFinished) {
        this.mPlayFinished = mPlayFinished;
    }

    public void setmTotalTime(long totalTime) {
        this.mTotalTime = totalTime;
    }

    /**
     * A screening result already is an album.
     */
    public static AlbumModel from(FilterBean.ListBean bean) {
        // Returns the very same object, typed as AlbumModel, not a copy, so a change through
        // either reference shows in both.
        return bean;
    }

    /**
     * 短视频的收藏：专辑号是短视频合集的 tag，当前集是那条短视频
     */
    private boolean instant;

    /**
     * Reads false until setInstant(true) is called.
     */
    public boolean isInstant() {
        return instant;
    }

    public void setInstant(boolean instant) {
        this.instant = instant;
    }
}
