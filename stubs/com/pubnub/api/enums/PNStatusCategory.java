// Stand-in for PubNub 4.25 PNStatusCategory.
package com.pubnub.api.enums;

/**
 * Lacks some PubNub categories, such as PNAccessDeniedCategory.
 */
public enum PNStatusCategory {
    PNUnknownCategory,
    PNAcknowledgmentCategory,
    PNBadRequestCategory,
    PNConnectedCategory,
    PNReconnectedCategory,
    PNDisconnectedCategory,
    PNUnexpectedDisconnectCategory,
    PNTimeoutCategory
}
