/*
 * Generic row for a multi-type list adapter: getItemType picks the row layout and t carries the
 * row payload. The placeholder types are negative, so they never clash with positive content types
 * such as HomeItemType's 1 to 4.
 */
package com.cydarex.qkmovie.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class BaseItemType<T> implements MultiItemEntity {

    public static final int PRELOAD = -1;
    public static final int ERROR = -2;
    public static final int EMPTY = -3;

    private int itemType;
    private T t;

    @Override
    public int getItemType() {
        return itemType;
    }

    public T getT() {
        return t;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setT(T t) {
        this.t = t;
    }

    public BaseItemType(int itemType) {
        this.itemType = itemType;
    }

    public BaseItemType(T t, int itemType) {
        this.t = t;
        this.itemType = itemType;
    }
}
