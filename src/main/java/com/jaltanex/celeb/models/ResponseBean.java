/*
 * Holds only a status code and a message.
 */
package com.jaltanex.celeb.models;

public class ResponseBean {
    public int status_code;
    public String message;
}
