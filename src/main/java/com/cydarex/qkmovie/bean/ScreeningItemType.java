/*
 * Generic BaseItemType for screening rows. Both constructors pass straight through, and the
 * one-argument form is for rows without a payload, such as the empty row.
 */
package com.cydarex.qkmovie.bean;

/**
 * A row of the screening list: types 1 to 4 hold a filter row's options, 5 a result
 * (FilterBean.ListBean) and 6 the empty row.
 */
public class ScreeningItemType<T> extends BaseItemType<T> {

    public ScreeningItemType(int itemType) {
        super(itemType);
    }

    public ScreeningItemType(T t, int itemType) {
        super(t, itemType);
    }
}
