package com.cydarex.qkmovie.bean;

/**
 * 最新版本信息
 */
public class AppVersionModel {
    private String newVersion;
    private String url;

    public String getNewVersion() {
        return newVersion;
    }

    public String getUrl() {
        return url;
    }
}
