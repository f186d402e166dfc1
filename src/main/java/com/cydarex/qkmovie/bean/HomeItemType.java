/*
 * Home-page row types 1 to 4, layered over BaseItemType's negative placeholder types. It extends
 * the raw BaseItemType, so getT returns Object and callers must cast the payload.
 */
package com.cydarex.qkmovie.bean;

public class HomeItemType<T> extends BaseItemType {

    public static final int BANNER = 1;//轮播
    public static final int BOX_H = 2;
    public static final int BOX_W = 3;
    public static final int FEED = 4;

    public HomeItemType(int itemType) {
        super(itemType);
    }

    public HomeItemType(Object t, int itemType) {
        super(t, itemType);
    }
}
