/*
 * Models the reply to a greeting request: an error flag and messages, plus the created passbook id
 * and the shoutout details with their occasion and status history.
 */
package com.jaltanex.celeb.models;

import java.util.List;

public class RequestGreeting {
    public boolean error;
    public String[] error_messages;
    public String message;
    public Data data;

    public static class Data {
        public Passbook passbook;
        public Shoutout shoutout;

        public static class Passbook {
            public String id;
        }

        public static class Shoutout {
            public String id;
            public String scheduleAt;
            public String message;
            public String createdAt;
            public String fromName;
            public String toName;
            public String relationship;
            public Occasion occasion;
            /**
             * Reuses GreetingsList's History type, so both responses share one shape for status
             * history.
             */
            public List<GreetingsList.Data.History> history;

            public static class Occasion {
                public String name;
            }
        }
    }
}
