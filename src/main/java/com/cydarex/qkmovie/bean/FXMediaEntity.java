/*
 * Media record built in one of two shapes: from a name and a video id, or from a name and the two
 * codes cm_code and ce_code. Whichever constructor is used, the other identifiers stay null until
 * set. It also carries a download flag and an optional list of report entries. Each entry repeats
 * the two codes and adds an app id and an SDK type.
 */
package com.cydarex.qkmovie.bean;

import java.util.List;

public class FXMediaEntity {
    private String name;//剧名
    private String videoId;//video id
    private String cm_code;
    private String ce_code;

    /**
     * Neither constructor fills this list, so it stays null until setReport_msg runs.
     */
    private List<FXMediaEntity.ReportMsgBean> report_msg;

    /**
     * False on creation. setDownloaded is the only way to change it.
     */
    private boolean isDownloaded;

    public FXMediaEntity(String name, String videoId) {
        super();
        this.name = name;
        this.videoId = videoId;
    }

    /**
     * In this shape videoId stays null, so code reading getVideoId must handle objects built here.
     */
    public FXMediaEntity(String name, String cm_code, String ce_code) {
        super();
        this.name = name;
        this.cm_code = cm_code;
        this.ce_code = ce_code;
    }

    public String getCe_code() {
        return ce_code;
    }

    public String getCm_code() {
        return cm_code;
    }

    public String getName() {
        return name;
    }

    public List<ReportMsgBean> getReport_msg() {
        return report_msg;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setCe_code(String ce_code) {
        this.ce_code = ce_code;
    }

    public void setCm_code(String cm_code) {
        this.cm_code = cm_code;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReport_msg(List<ReportMsgBean> report_msg) {
        this.report_msg = report_msg;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * A static nested class, so entries can exist without an outer FXMediaEntity. All four fields
     * are null until their setters run.
     */
    public static class ReportMsgBean {

        private String ce_code;
        private String cm_code;
        private String appid;
        private String sdkType;

        public String getAppid() {
            return appid;
        }

        public String getCe_code() {
            return ce_code;
        }

        public String getCm_code() {
            return cm_code;
        }

        public String getSdkType() {
            return sdkType;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setCe_code(String ce_code) {
            this.ce_code = ce_code;
        }

        public void setCm_code(String cm_code) {
            this.cm_code = cm_code;
        }

        public void setSdkType(String sdkType) {
            this.sdkType = sdkType;
        }
    }
}
