/*
 * Carries a status, a message, and a token with a uid, both held as strings.
 */
package com.jaltanex.celeb.models.agoramodel;

public class AgoraMain {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public String token;
        public String uid;
    }
}
