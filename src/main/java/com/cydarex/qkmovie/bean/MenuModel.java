/*
 * Holds a category's id, name and code behind getters only, and is Serializable so it can be
 * passed in an Intent or Bundle.
 */
package com.cydarex.qkmovie.bean;

import java.io.Serializable;

/**
 * 分类标签：首页分类（code）与排行榜分类（id）
 */
public class MenuModel implements Serializable {
    private String id;
    private String name;
    private String code;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
