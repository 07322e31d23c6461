// Stand-in for PubNub 4.25 PNConfiguration: keeps its settings (a = setSecure).
package com.pubnub.api;

import java.util.UUID;

public class PNConfiguration {
    private String subscribeKey;
    private String publishKey;
    private String uuid = "pn-" + UUID.randomUUID();
    private String filterExpression;
    private boolean secure = true;

    public PNConfiguration setSubscribeKey(String subscribeKey) {
        this.subscribeKey = subscribeKey;
        return this;
    }

    public String getSubscribeKey() {
        return subscribeKey;
    }

    public PNConfiguration setPublishKey(String publishKey) {
        this.publishKey = publishKey;
        return this;
    }

    public String getPublishKey() {
        return publishKey;
    }

    public PNConfiguration setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public PNConfiguration setFilterExpression(String filterExpression) {
        this.filterExpression = filterExpression;
        return this;
    }

    public String getFilterExpression() {
        return filterExpression;
    }

    public PNConfiguration a(boolean secure) {
        this.secure = secure;
        return this;
    }

    public boolean isSecure() {
        return secure;
    }
}
