/*
 * Carries a message and the remaining greeting quota, which is held as text.
 */
package com.jaltanex.celeb.models;

public class GreetingsQuota {
    public String message;
    public Data data;

    public static class Data {
        public Shoutout shoutout;

        public static class Shoutout {
            public String quota_remaining;
        }
    }
}
