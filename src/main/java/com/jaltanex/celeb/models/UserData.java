/*
 * Holds a customer profile: ids, names, contact details, picture, status, last visit, verification
 * flags, and a list of badges, each with an icon, level, name and status.
 */
package com.jaltanex.celeb.models;

import java.util.List;

public class UserData {
    public String _id;
    public String first_name;
    public String last_name;
    public String email;
    public String mobile;
    public String gender;
    public String identity;
    public String picture;
    public String status;
    public String last_visited;
    public boolean mobile_verified;
    public boolean email_verified;
    public List<Badge> badges;

    public static class Badge {
        public String icon;
        public String level;
        public String name;
        public String status;
    }
}
