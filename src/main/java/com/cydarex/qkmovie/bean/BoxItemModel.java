/*
 * Multi-type list entry that carries only a view type, with constants 1 to 4 naming the types. Its
 * constructor is private, so no code outside this class can create instances.
 */
package com.cydarex.qkmovie.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class BoxItemModel implements MultiItemEntity {
    private int itemType;

    private BoxItemModel(int itemType) {
        this.itemType = itemType;
    }

    public static final int BANNER = 1;
    public static final int BOX_V = 2;
    public static final int BOX_H = 3;
    public static final int FEED = 4;

    @Override
    public int getItemType() {
        return itemType;
    }
}
