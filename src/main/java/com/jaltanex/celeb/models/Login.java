/*
 * Carries a status, an error flag and messages, and a ResponseData payload.
 */
package com.jaltanex.celeb.models;

public class Login {
    public int status_code;
    public boolean error;
    public String[] error_messages;
    public String message;
    public ResponseData data;
}
