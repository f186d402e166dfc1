/*
 * Holds the list of past search terms as a serializable bean; the getter hands back the stored
 * list itself.
 */
package com.cydarex.qkmovie.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索记录，最新的在前
 */
public class SearchHistoryModel implements Serializable {
    private List<String> historyList;

    public List<String> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(List<String> historyList) {
        this.historyList = historyList;
    }
}
