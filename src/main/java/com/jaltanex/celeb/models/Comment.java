/*
 * Holds one page of comments: the comment entries plus their paging totals.
 */
package com.jaltanex.celeb.models;

import java.util.ArrayList;

public class Comment {
    public Data data;

    public static class Data {
        public ArrayList<CommentList> list;
        public PaginateData paginate_data;
    }
}
