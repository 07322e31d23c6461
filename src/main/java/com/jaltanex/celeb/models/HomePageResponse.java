/*
 * Carries a status, an error flag, error messages, a message and a list of content items.
 */
package com.jaltanex.celeb.models;

import java.util.List;

public class HomePageResponse {
    public int statusCode;
    public boolean error;
    public List<String> errorMessages;
    public String message;
    public Data data;

    public static class Data {
        public List<BucketInnerContent> list;
    }
}
