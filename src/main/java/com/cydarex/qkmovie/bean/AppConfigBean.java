/*
 * Serializable holder for server-supplied app settings: an auth token with its expiry text, an
 * auth code, two boolean switches, an integer ad switch and a list of hot search terms. Every
 * field is null, false or 0 until set. Nothing here validates or interprets the values.
 */
package com.cydarex.qkmovie.bean;

import java.io.Serializable;
import java.util.List;

/**
 * app服务器配置
 */
public class AppConfigBean implements Serializable {
    /**
     * Fixed serialization id. Changing it breaks reading back instances saved with the old one.
     */
    private static final long serialVersionUID = -6509397414107768787L;
    private String FXAuthToken;
    /**
     * The expiry is kept as raw text and is never compared with the clock here, so callers must
     * parse it themselves.
     */
    private String FXAuthTokenExpired;
    private String fengxingAuthCode;
    private boolean isConfirmUserAgreement;
    private boolean isOpenContentStyle;
    /**
     * This is an int, not a boolean, and this class gives none of its values a meaning.
     */
    private int adSwitch; //广告开关
    /**
     * Null until setSearchHot runs, so callers must check for null before iterating.
     */
    private List<String> searchHot;

    public int getAdSwitch() {
        return adSwitch;
    }

    public String getFXAuthToken() {
        return FXAuthToken;
    }

    public String getFXAuthTokenExpired() {
        return FXAuthTokenExpired;
    }

    public String getFengxingAuthCode() {
        return fengxingAuthCode;
    }

    public List<String> getSearchHot() {
        return searchHot;
    }

    public boolean isConfirmUserAgreement() {
        return isConfirmUserAgreement;
    }

    public boolean isOpenContentStyle() {
        return isOpenContentStyle;
    }

    public void setAdSwitch(int adSwitch) {
        this.adSwitch = adSwitch;
    }

    public void setConfirmUserAgreement(boolean confirmUserAgreement) {
        isConfirmUserAgreement = confirmUserAgreement;
    }

    public void setFXAuthToken(String FXAuthToken) {
        this.FXAuthToken = FXAuthToken;
    }

    public void setFXAuthTokenExpired(String FXAuthTokenExpired) {
        this.FXAuthTokenExpired = FXAuthTokenExpired;
    }

    public void setFengxingAuthCode(String fengxingAuthCode) {
        this.fengxingAuthCode = fengxingAuthCode;
    }

    public void setOpenContentStyle(boolean openContentStyle) {
        isOpenContentStyle = openContentStyle;
    }

    public void setSearchHot(List<String> searchHot) {
        this.searchHot = searchHot;
    }
}
