/*
 * Models a paged list of greetings, with paging totals beside the list. Each entry carries ids, a
 * message, a status, timestamps as text, a reason, video links and a history of status changes.
 */
package com.jaltanex.celeb.models;

public class GreetingsList {
    public Integer statusCode;
    public String message;
    public Data data;

    public static class Data {
        /**
         * The type is written as java.util.List because, inside Data, the simple name List refers
         * to the nested entry class.
         */
        public java.util.List<List> list;
        public Paginate paginate;

        public static class List {
            public String id;
            public String passbookId;
            public String message;
            public String status;
            public String createdAt;
            public String scheduleAt;
            public String reason;
            public Video video;
            public java.util.List<History> history;

            public static class Video {
                public String xsmall;
                public String url;
                public String cover;
                public String url_naked;
            }
        }

        public static class History {
            public String status;
            public String executed_at;
        }

        public static class Paginate {
            public int lastPage;
            public int total;
        }
    }
}
