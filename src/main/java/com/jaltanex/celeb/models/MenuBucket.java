/*
 * Carries a status, a message, and one page of bucket content items with paging totals.
 */
package com.jaltanex.celeb.models;

import java.util.ArrayList;

public class MenuBucket {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public ArrayList<BucketInnerContent> list;
        public PaginateData paginate_data;
    }
}
