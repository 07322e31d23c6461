// Stand-in for PubNub 4.25 PubNub: an in-process message bus with per-channel history.
package com.pubnub.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;
import com.pubnub.api.models.consumer.history.PNHistoryResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PubNub {
    private static final Object LOCK = new Object();
    private static final Map<String, Set<PubNub>> SUBSCRIBERS = new HashMap<>();
    private static final Map<String, List<PNHistoryItemResult>> HISTORY = new HashMap<>();
    /**
     * Every callback, status and message is posted to the main looper here, whereas the PubNub SDK
     * calls back on its own worker threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();
    private static final Pattern UUID_NOT_EQUAL = Pattern.compile("\\s*uuid\\s*!=\\s*'([^']*)'\\s*");
    private static long lastTimetoken;

    private final PNConfiguration configuration;
    private final CopyOnWriteArrayList<SubscribeCallback> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> channels = new LinkedHashSet<>();

    public PubNub(PNConfiguration configuration) {
        this.configuration = configuration;
    }

    public PNConfiguration getConfiguration() {
        return configuration;
    }

    public void addListener(SubscribeCallback listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(SubscribeCallback listener) {
        listeners.remove(listener);
    }

    public SubscribeBuilder subscribe() {
        return new SubscribeBuilder();
    }

    public UnsubscribeBuilder unsubscribe() {
        return new UnsubscribeBuilder();
    }

    public History history() {
        return new History();
    }

    public Publish publish() {
        return new Publish();
    }

    public void reconnect() {
        synchronized (LOCK) {
            // Nothing is reconnected, since there is no connection; PNReconnectedCategory is only
            // re-announced when some channel is subscribed.
            if (channels.isEmpty()) {
                return;
            }
        }
        announce(PNStatusCategory.PNReconnectedCategory);
    }

    public void destroy() {
        synchronized (LOCK) {
            for (String channel : channels) {
                Set<PubNub> set = SUBSCRIBERS.get(channel);
                if (set != null) {
                    set.remove(this);
                }
            }
            channels.clear();
        }
        listeners.clear();
    }

    public final class SubscribeBuilder {
        private final List<String> channelList = new ArrayList<>();

        public SubscribeBuilder channels(List<String> channels) {
            channelList.addAll(channels);
            return this;
        }

        public void execute() {
            synchronized (LOCK) {
                for (String channel : channelList) {
                    Set<PubNub> set = SUBSCRIBERS.get(channel);
                    if (set == null) {
                        set = new LinkedHashSet<>();
                        SUBSCRIBERS.put(channel, set);
                    }
                    set.add(PubNub.this);
                    channels.add(channel);
                }
            }
            // Announced at once with no handshake, and again on every execute, even for channels
            // already subscribed.
            announce(PNStatusCategory.PNConnectedCategory);
        }
    }

    public final class UnsubscribeBuilder {
        private final List<String> channelList = new ArrayList<>();

        public UnsubscribeBuilder channels(List<String> channels) {
            channelList.addAll(channels);
            return this;
        }

        public void execute() {
            synchronized (LOCK) {
                for (String channel : channelList) {
                    Set<PubNub> set = SUBSCRIBERS.get(channel);
                    if (set != null) {
                        set.remove(PubNub.this);
                    }
                    channels.remove(channel);
                }
            }
        }
    }

    public final class Publish {
        private Object message;
        private String channel;

        public Publish message(Object message) {
            this.message = message;
            return this;
        }

        public Publish channel(String channel) {
            this.channel = channel;
            return this;
        }

        public void async(PNCallback<PNPublishResult> callback) {
            if (message == null || channel == null) {
                respond(callback, null, true);
                return;
            }
            JsonElement json = GSON.toJsonTree(message);
            String publisher = configuration.getUuid();
            List<PubNub> receivers;
            long timetoken;
            synchronized (LOCK) {
                timetoken = nextTimetoken();
                List<PNHistoryItemResult> items = HISTORY.get(channel);
                if (items == null) {
                    items = new ArrayList<>();
                    HISTORY.put(channel, items);
                }
                items.add(new PNHistoryItemResult(json, timetoken));
                Set<PubNub> set = SUBSCRIBERS.get(channel);
                receivers = set == null ? new ArrayList<>() : new ArrayList<>(set);
            }
            final PNMessageResult result = new PNMessageResult(json, channel, publisher, timetoken);
            final String ch = channel;
            for (final PubNub receiver : receivers) {
                if (receiver.filtersOut(publisher)) {
                    continue;
                }
                MAIN.post(() -> {
                    synchronized (LOCK) {
                        if (!receiver.channels.contains(ch)) {
                            return;
                        }
                    }
                    for (SubscribeCallback l : receiver.listeners) {
                        l.message(receiver, result);
                    }
                });
            }
            respond(callback, new PNPublishResult(timetoken), false);
        }
    }

    public final class History {
        private String channel;
        private int count = 100;
        private boolean includeTimetoken;

        public History channel(String channel) {
            this.channel = channel;
            return this;
        }

        public History count(int count) {
            this.count = count;
            return this;
        }

        public History includeTimetoken(boolean includeTimetoken) {
            this.includeTimetoken = includeTimetoken;
            return this;
        }

        public void async(PNCallback<PNHistoryResult> callback) {
            if (channel == null) {
                respond(callback, null, true);
                return;
            }
            List<PNHistoryItemResult> page = new ArrayList<>();
            long start = 0;
            long end = 0;
            synchronized (LOCK) {
                List<PNHistoryItemResult> items = HISTORY.get(channel);
                if (items != null && !items.isEmpty()) {
                    // Takes the last count items with no cap, unlike the service's limit of 100; a
                    // negative count gives an empty page.
                    int from = Math.max(0, items.size() - Math.max(0, count));
                    for (PNHistoryItemResult item : items.subList(from, items.size())) {
                        page.add(includeTimetoken ? item : new PNHistoryItemResult(item.getEntry(), null));
                    }
                    if (!page.isEmpty()) {
                        start = items.get(from).getTimetoken();
                        end = items.get(items.size() - 1).getTimetoken();
                    }
                }
            }
            respond(callback, new PNHistoryResult(page, start, end), false);
        }
    }

    private boolean filtersOut(String publisher) {
        String filter = configuration.getFilterExpression();
        // Only the exact form uuid != 'value' is understood, matched against the publisher's UUID;
        // any other expression filters nothing, unlike the service's full filter language.
        if (filter == null) {
            return false;
        }
        Matcher m = UUID_NOT_EQUAL.matcher(filter);
        return m.matches() && m.group(1).equals(publisher);
    }

    private void announce(PNStatusCategory category) {
        final PNStatus status = new PNStatus(category, false);
        MAIN.post(() -> {
            for (SubscribeCallback l : listeners) {
                l.status(PubNub.this, status);
            }
        });
    }

    private static <T> void respond(PNCallback<T> callback, T result, boolean error) {
        if (callback == null) {
            return;
        }
        final PNStatus status = new PNStatus(error ? PNStatusCategory.PNBadRequestCategory
                : PNStatusCategory.PNAcknowledgmentCategory, error);
        MAIN.post(() -> callback.onResponse(result, status));
    }

    private static long nextTimetoken() {
        // Taken from the device clock in 100-ns units, not from a server, and bumped to
        // lastTimetoken + 1 when not larger, so two publishes in one millisecond get t and t + 1.
        long t = System.currentTimeMillis() * 10_000L;
        if (t <= lastTimetoken) {
            t = lastTimetoken + 1;
        }
        lastTimetoken = t;
        return t;
    }
}
