/*
 * Holds one message string, exposed through a plain getter.
 */
package com.jaltanex.celeb.models;

public class Message {
    public String message;

    public String getMessage() {
        return message;
    }
}
