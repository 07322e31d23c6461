/*
 * Describes one comment with its status, type, a human-readable date difference, the commenter's
 * name, a nested author profile and a reply count, all as plain public fields.
 */
package com.jaltanex.celeb.models;

public class CommentList {
    public String _id;
    public String comment;
    public String commented_by;
    public String replied_by;
    public String status;
    public String type;
    public String date_diff_for_human;
    public String customer_name;
    public User user;
    public Stats stats;

    public static class User {
        public String email;
        public String first_name;
        public String last_name;
        public String gender;
        public String picture;
    }

    public static class Stats {
        public int replies;
    }
}
