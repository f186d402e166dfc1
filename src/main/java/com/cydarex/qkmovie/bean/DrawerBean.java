/*
 * Serializable list section: a module type, a name, a display count and display type stored as
 * strings, the albums it shows, and the item type that the multi-type adapter reads to choose a
 * layout.
 */
package com.cydarex.qkmovie.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class DrawerBean<T> implements Serializable,MultiItemEntity {
    private static final long serialVersionUID = -9133543919963195155L;
    /**
     * Same values as HomeItemType's constants. BoxItemModel gives 2 and 3 to other names, so don't
     * mix the two sets.
     */
    public static final int BANNER = 1;
    public static final int BOX_H = 2;
    public static final int BOX_W = 3;
    public static final int FEED = 4;
    private String moduleType;
    private String name;
    private List<AlbumModel> list;
    private String showCount;
    private String showType;

    /**
     * Not derived from showType or moduleType here. Whoever builds the list must call setItemType,
     * or it stays 0, which matches none of the four constants.
     */
    private int itemType;


    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public List<AlbumModel> getList() {
        return list;
    }

    public void setList(List<AlbumModel> list) {
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShowCount() {
        return showCount;
    }

    public void setShowCount(String showCount) {
        this.showCount = showCount;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
