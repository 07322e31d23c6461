// Stand-in for PubNub 4.25 PNStatus (l = isError).
package com.pubnub.api.models.consumer;

import com.pubnub.api.enums.PNStatusCategory;

/**
 * Holds only a category and an error flag, unlike PubNub's PNStatus, which also reports a status
 * code, an operation and the affected channels.
 */
public class PNStatus {
    private final PNStatusCategory category;
    private final boolean error;

    public PNStatus(PNStatusCategory category, boolean error) {
        this.category = category;
        this.error = error;
    }

    public PNStatusCategory getCategory() {
        return category;
    }

    public boolean l() {
        return error;
    }

    @Override
    public String toString() {
        return "PNStatus(category=" + category + ", error=" + error + ")";
    }
}
