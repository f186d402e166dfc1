/*
 * Pairs a ranking name with its list of AlbumModel entries, kept as a Serializable bean with plain
 * getters and setters.
 */
package com.cydarex.qkmovie.bean;

import java.io.Serializable;
import java.util.List;

public class RankModel implements Serializable{
    private static final long serialVersionUID = 7818906756533572115L;
    /**
     * The getter returns this very list, so changes made by callers show up in the model.
     */
    private List<AlbumModel> list;
    private String name;

    public List<AlbumModel> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public void setList(List<AlbumModel> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }
}
