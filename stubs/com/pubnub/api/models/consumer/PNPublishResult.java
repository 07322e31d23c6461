// Stand-in for PubNub 4.25 PNPublishResult.
package com.pubnub.api.models.consumer;

public class PNPublishResult {
    private final Long timetoken;

    public PNPublishResult(Long timetoken) {
        this.timetoken = timetoken;
    }

    public Long getTimetoken() {
        return timetoken;
    }

    @Override
    public String toString() {
        return "PNPublishResult(timetoken=" + timetoken + ")";
    }
}
