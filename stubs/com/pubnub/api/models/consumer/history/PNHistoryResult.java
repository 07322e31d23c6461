// Stand-in for PubNub 4.25 PNHistoryResult.
package com.pubnub.api.models.consumer.history;

import java.util.List;

public class PNHistoryResult {
    private final List<PNHistoryItemResult> messages;
    private final Long startTimetoken;
    private final Long endTimetoken;

    public PNHistoryResult(List<PNHistoryItemResult> messages, Long startTimetoken, Long endTimetoken) {
        this.messages = messages;
        this.startTimetoken = startTimetoken;
        this.endTimetoken = endTimetoken;
    }

    public List<PNHistoryItemResult> getMessages() {
        return messages;
    }

    public Long getStartTimetoken() {
        return startTimetoken;
    }

    public Long getEndTimetoken() {
        return endTimetoken;
    }
}
