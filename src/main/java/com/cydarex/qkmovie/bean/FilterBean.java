package com.cydarex.qkmovie.bean;

/**
 * 片库筛选结果
 */
public class FilterBean {

    /**
     * One album of a screening page, sent with the same fields as an album.
     */
    public static class ListBean extends AlbumModel {
    }
}
