// Stand-in for PubNub 4.25 PNMessageResult.
package com.pubnub.api.models.consumer.pubsub;

import com.google.gson.JsonElement;

/**
 * There is no subscription or user metadata here, which PubNub's PNMessageResult also carries.
 */
public class PNMessageResult {
    private final JsonElement message;
    private final String channel;
    private final String publisher;
    private final Long timetoken;

    public PNMessageResult(JsonElement message, String channel, String publisher, Long timetoken) {
        this.message = message;
        this.channel = channel;
        this.publisher = publisher;
        this.timetoken = timetoken;
    }

    public JsonElement getMessage() {
        return message;
    }

    public String getChannel() {
        return channel;
    }

    public String getPublisher() {
        return publisher;
    }

    public Long getTimetoken() {
        return timetoken;
    }
}
