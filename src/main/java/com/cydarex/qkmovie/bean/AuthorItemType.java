/*
 * Passes the type, with or without a payload, to BaseItemType. The one-argument form suits the
 * header cell, which carries no PlayEpisodesModel.
 */
package com.cydarex.qkmovie.bean;

/**
 * A cell of the author page's grid: type 1 is the header with the clip count, type 2 holds a
 * PlayEpisodesModel.
 */
public class AuthorItemType extends BaseItemType {

    public AuthorItemType(int itemType) {
        super(itemType);
    }

    public AuthorItemType(Object t, int itemType) {
        super(t, itemType);
    }
}
