/*
 * Models a paged list of private call records, each holding ids, status, duration, coins and
 * creation time as strings.
 */
package com.jaltanex.celeb.models;

import java.util.List;

public class PrivateCallListModel {
    public Integer statusCode;
    public String message;
    public Data data;

    public static class Data {
        public List<Item> list;
        public Paginate paginate;

        public static class Item {
            public String _id;
            public String passbook_id;
            public String status;
            public String duration;
            public String coins;
            public String created_at;
        }

        public static class Paginate {
            /**
             * lastPage is a boxed Integer and can be null, unlike the int total beside it.
             */
            public Integer lastPage;
            public int total;
        }
    }
}
