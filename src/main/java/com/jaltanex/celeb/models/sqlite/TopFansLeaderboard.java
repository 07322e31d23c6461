/*
 * One row of a top fans leaderboard: name, identity, picture, icon and whether the fan is fan of
 * the month.
 */
package com.jaltanex.celeb.models.sqlite;

public class TopFansLeaderboard {
    public String first_name;
    public String last_name;
    public String identity;
    public String picture;
    public String icon;
    /**
     * No setter exists; this is set only through the full constructor or by direct field access.
     */
    public boolean fan_of_the_month;

    public TopFansLeaderboard() {
    }

    /**
     * Fills every field in one call. The no-argument constructor leaves the strings null and the
     * flag false.
     */
    public TopFansLeaderboard(String firstName, String lastName, String identity, String picture, String icon,
                              boolean fanOfTheMonth) {
        this.first_name = firstName;
        this.last_name = lastName;
        this.identity = identity;
        this.picture = picture;
        this.icon = icon;
        this.fan_of_the_month = fanOfTheMonth;
    }

    /**
     * Getters cover only the name and picture; identity, icon and the flag are read as public
     * fields.
     */
    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getPicture() {
        return picture;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
