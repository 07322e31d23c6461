// Stand-in for PubNub 4.25 PNPresenceEventResult (never delivered: the stand-in has no presence).
package com.pubnub.api.models.consumer.pubsub;

public class PNPresenceEventResult {
}
