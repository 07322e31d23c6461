// Stand-in for Firebase Cloud Messaging's RemoteMessage: a data map and a message type, built by tests.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final String messageType;

    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    public RemoteMessage(Map<String, String> data, String messageType) {
        this.data = data == null ? new HashMap<String, String>() : new HashMap<>(data);
        this.messageType = messageType;
    }

    public String getMessageType() {
        return messageType;
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }
}
