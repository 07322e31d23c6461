/*
 * Holds liked content ids as one string.
 */
package com.jaltanex.celeb.models.sqlite;

public class Likes {
    public String like_content_ids;

    public void setLike_content_ids(String like_content_ids) {
        this.like_content_ids = like_content_ids;
    }
}
