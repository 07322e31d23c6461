/*
 * Describes one gift with an id, a type, a boxed coin cost and a thumbnail.
 */
package com.jaltanex.celeb.models.gifts;

public class GiftsPackItem {
    public String _id;
    public String type;
    public Integer coins;
    public Photo photo;

    public static class Photo {
        public String thumb;
    }
}
