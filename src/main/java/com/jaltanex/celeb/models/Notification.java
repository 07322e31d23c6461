/*
 * Carries a status, a message and a single content item.
 */
package com.jaltanex.celeb.models;

public class Notification {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public BucketInnerContent content;
    }
}
