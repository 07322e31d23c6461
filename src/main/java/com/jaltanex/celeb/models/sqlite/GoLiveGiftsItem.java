/*
 * Serializable gift record; coins is a boxed Integer, so it may be null.
 */
package com.jaltanex.celeb.models.sqlite;

import java.io.Serializable;

public class GoLiveGiftsItem implements Serializable {
    public String _id;
    public String type;
    public String thumb;
    public Integer coins;
}
