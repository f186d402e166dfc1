/*
 * Wraps a user's viewing history as one Serializable list of AlbumModel entries, exposed through a
 * plain getter and setter.
 */
package com.cydarex.qkmovie.bean;

import java.io.Serializable;
import java.util.List;

public class UserHistoryModel implements Serializable {
    private static final long serialVersionUID = -7607133793668307458L;
    private List<AlbumModel> historyList;

    public List<AlbumModel> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(List<AlbumModel> historyList) {
        this.historyList = historyList;
    }
}
