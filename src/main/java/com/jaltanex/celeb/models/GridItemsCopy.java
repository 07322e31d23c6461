/*
 * Pairs an integer id with a gift item, both assigned by the constructor.
 */
package com.jaltanex.celeb.models;

import com.jaltanex.celeb.models.sqlite.GoLiveGiftsItem;

public class GridItemsCopy {
    public int id;
    public GoLiveGiftsItem item;

    public GridItemsCopy(int id, GoLiveGiftsItem item) {
        this.id = id;
        this.item = item;
    }
}
