/*
 * Holds a single integer image id and nothing else.
 */
package com.jaltanex.celeb.models;

public class ImageInfo {
    public int imageId;
}
