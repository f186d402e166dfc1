/*
 * Mutable holder for one network ad: its provider code string, an int subtype for the GDT
 * provider, its load state and its name. Every field is null or 0 until a setter runs.
 */
package com.cydarex.qkmovie.bean;

/**
 * 网络广告
 */
public class AdModel {
    private String AdType;//广告类型，gdt：广点通；csj：穿山甲
    private int AdGDTType;//广点通广告类型
    private EnumAdState AdState;//广告状态
    private String AdName;//广告名称

    public int getAdGDTType() {
        return AdGDTType;
    }

    public String getAdName() {
        return AdName;
    }

    public EnumAdState getAdState() {
        return AdState;
    }

    public String getAdType() {
        return AdType;
    }

    public void setAdGDTType(int adGDTType) {
        AdGDTType = adGDTType;
    }

    public void setAdName(String adName) {
        AdName = adName;
    }

    public void setAdState(EnumAdState adState) {
        AdState = adState;
    }

    public void setAdType(String adType) {
        AdType = adType;
    }
}
