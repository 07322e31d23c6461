/*
 * Models a paged home feed response. It holds an error flag and messages, a status, and a data
 * block with content items, paging, chat room details, chat and system messages and a send flag.
 */
package com.jaltanex.celeb.models;

import java.util.List;

public class HomeModel {
    public boolean error;
    public List<String> errorMessages;
    public Integer statusCode;
    public String message;
    public Data data;

    /**
     * Returns the boxed statusCode, which stays null when no value was set, so callers that unbox
     * it must check for null first.
     */
    public Integer getStatusCode() {
        return statusCode;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        public List<BucketInnerContent> list;
        public Paginate paginate;
        public MessageRoom message_room;
        public String directlineRoomId;
        public ChatMessage chat_message;
        public ChatMessage system_message;
        public boolean send_message;

        public List<BucketInnerContent> getList() {
            return list;
        }

        public Paginate getPaginateData() {
            return paginate;
        }

        /**
         * Paging keeps lastPage and last_page as two independent ints, each defaulting to 0.
         */
        public static class Paginate {
            public int lastPage;
            public int total;
            // read by FragmentHome through getPaginateData(); Kotlin reads lastPage
            public int last_page;
        }

        public static class MessageRoom {
            public boolean sendMessage;
        }
    }
}
