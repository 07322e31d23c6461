/*
 * Carries a status code and a list of bucket details.
 */
package com.jaltanex.celeb.models;

import java.util.ArrayList;

public class MenuBucket2 {
    public int status_code;
    public Data data;

    public static class Data {
        public ArrayList<BucketDetails> list;
    }
}
