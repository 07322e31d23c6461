// Stand-in for Branch's BRANCH_STANDARD_EVENT: the standard event names used here.
package io.branch.referral.util;

public enum BRANCH_STANDARD_EVENT {
    /**
     * Only LOGIN is defined here, where Branch defines many standard events.
     */
    LOGIN("LOGIN");

    private final String name;

    BRANCH_STANDARD_EVENT(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
