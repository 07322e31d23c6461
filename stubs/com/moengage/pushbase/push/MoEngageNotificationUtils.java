// Stand-in for MoEngage's MoEngageNotificationUtils: isFromMoEngagePlatform(payload) tells MoEngage payloads apart.
package com.moengage.pushbase.push;

import java.util.Map;

public final class MoEngageNotificationUtils {
    private MoEngageNotificationUtils() {
    }

    public static boolean isFromMoEngagePlatform(Map<String, String> payload) {
        return payload != null && "moengage".equals(payload.get("push_from"));
    }
}
