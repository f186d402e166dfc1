/*
 * Adds nothing to BaseItemType; the constructor passes the payload and its type straight through.
 */
package com.cydarex.qkmovie.bean;

/**
 * A page of the short-video feed: type 1 holds a draw ad, type 2 a PlayEpisodesModel.
 */
public class AdItemType extends BaseItemType {

    public AdItemType(Object t, int itemType) {
        super(t, itemType);
    }
}
