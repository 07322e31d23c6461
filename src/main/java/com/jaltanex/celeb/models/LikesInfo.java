/*
 * Holds the name and picture of the customer behind a like.
 */
package com.jaltanex.celeb.models;

public class LikesInfo {
    public Customer customer;

    public static class Customer {
        public String first_name;
        public String last_name;
        public String picture;
    }
}
