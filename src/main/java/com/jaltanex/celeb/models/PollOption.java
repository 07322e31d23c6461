/*
 * Plain fields only; votes and voted default to 0 and false until they are set.
 */
package com.jaltanex.celeb.models;

/**
 * One answer of a poll, as served with the poll's content; content_id and voted are kept locally.
 */
public class PollOption {
    public String _id;
    public String name;
    public int votes;
    public String content_id;
    public boolean voted;
}
