/*
 * One gift offered in a live session; coins is boxed and may be null.
 */
package com.jaltanex.celeb.models.sqlite;

public class GoLiveGiftsItem {
    public String _id;
    public String type;
    public String thumb;
    public Integer coins;
}
