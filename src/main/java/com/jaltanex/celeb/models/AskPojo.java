/*
 * Response envelope holding a status code, a message and a Comment.Data payload.
 */
package com.jaltanex.celeb.models;

/**
 * A page of the questions fans asked the artist; each question has the comment shape.
 */
public class AskPojo {
    public int status_code;
    public String message;
    public Comment.Data data;
}
