/*
 * Generic page of results holding the items, the page number, the page size and the total count,
 * with getters only.
 */
package com.cydarex.qkmovie.bean;

import java.util.List;

/**
 * 分页数据
 */
public class PageBean<T> {
    private List<T> list;
    private int page;
    private int pageSize;
    private int total;

    public List<T> getList() {
        return list;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }
}
