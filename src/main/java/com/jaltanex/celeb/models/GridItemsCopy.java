/*
 * Pairs an int id with a gift record; it is Serializable, like the record, so it fits an Intent
 * extra.
 */
package com.jaltanex.celeb.models;

import com.jaltanex.celeb.models.sqlite.GoLiveGiftsItem;

import java.io.Serializable;

public class GridItemsCopy implements Serializable {
    public int id;
    public GoLiveGiftsItem item;

    public GridItemsCopy(int id, GoLiveGiftsItem item) {
        this.id = id;
        this.item = item;
    }
}
