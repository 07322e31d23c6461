package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.error;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

/**
 * Live events: Agora keys and the channel-user answer of Agora's REST API, upcoming lives, live
 * gifts, one-to-one call requests and live feedback.
 */
public final class LiveRoutes {

    private final Store st;
    private final SecureRandom random = new SecureRandom();
    private final List<JsonObject> videoRequests = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();

    private LiveRoutes(Store st) {
        this.st = st;
    }

    static void register(BackendServer s) {
        LiveRoutes c = new LiveRoutes(s.store);
        if (s.store.seed.has("live_channels")) {
            for (Map.Entry<String, JsonElement> e : s.store.seed.getAsJsonObject("live_channels").entrySet()) {
                s.store.liveBroadcasters.put(e.getKey(), ints(e.getValue().getAsJsonObject().getAsJsonArray("broadcasters")));
                s.store.liveAudience.put(e.getKey(), ints(e.getValue().getAsJsonObject().getAsJsonArray("audience")));
            }
        }
        s.route("GET", "accounts/agora/dynamickey", c::agoraKey);
        s.route("GET", "dev/v1/channel/user/{channel}", c::channelUsers);
        s.route("GET", "lives/upcoming", c::upcoming);
        s.route("POST", "customers/passbook/sendgift", c::sendGift);
        s.route("POST", "lives/video/request", c::videoRequest);
        s.route("POST", "support/customer/feedback/live", r -> c.feedback(r, true));
        s.route("POST", "support/customer/feedback/general", r -> c.feedback(r, false));
    }

    /**
     * The artist's side of a live: who broadcasts on the channel now (none: the artist is offline).
     */
    public static void setBroadcasters(BackendServer s, String channel, Integer... uids) {
        synchronized (s.store) {
            s.store.liveBroadcasters.put(channel, new ArrayList<>(Arrays.asList(uids)));
        }
    }

    private static List<Integer> ints(JsonArray array) {
        List<Integer> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement el : array) list.add(el.getAsInt());
        }
        return list;
    }

    private JsonArray events() {
        return st.seed.has("live_events") ? st.seed.getAsJsonArray("live_events") : new JsonArray();
    }

    /**
     * A viewer's key for the channel; a paid event that is live needs the customer's purchase.
     */
    private Reply agoraKey(Req r) {
        User u = st.requireUser(r);
        String channel = r.q("channel");
        if (channel.isEmpty()) throw error(400, "channel is required");
        for (JsonElement el : events()) {
            JsonObject event = el.getAsJsonObject();
            if (channel.equals(event.get("channel").getAsString()) && "live".equals(event.get("status").getAsString())
                    && Long.parseLong(event.get("coins").getAsString()) > 0 && !u.purchaseContentIds.contains(event.get("_id").getAsString())) {
                throw error(403, "Buy " + event.get("name").getAsString() + " to watch it live");
            }
        }
        int uid = 1 + random.nextInt(Integer.MAX_VALUE - 1);
        st.liveAudience.computeIfAbsent(channel, k -> new ArrayList<>()).add(uid);
        JsonObject data = new JsonObject();
        data.addProperty("token", String.format("%032x", random.nextLong()) + Integer.toHexString(uid));
        data.addProperty("uid", String.valueOf(uid));
        return ok(200, "", data);
    }

    /**
     * Agora's answer: the channel exists while anyone is in it; its users are listed by role.
     */
    private Reply channelUsers(Req r) {
        // Agora's REST API answers this request only when it carries the project's customer ID and
        // secret as HTTP Basic credentials. This stub reads no credentials and answers for any
        // channel name, reporting only the user IDs held in the store.
        String channel = r.vars.get("channel");
        List<Integer> broadcasters = st.liveBroadcasters.getOrDefault(channel, new ArrayList<>());
        List<Integer> audience = st.liveAudience.getOrDefault(channel, new ArrayList<>());
        JsonObject data = new JsonObject();
        data.addProperty("channel_exist", !broadcasters.isEmpty() || !audience.isEmpty());
        data.addProperty("mode", 2);
        JsonArray b = new JsonArray();
        for (Integer uid : broadcasters) b.add(uid);
        JsonArray a = new JsonArray();
        for (Integer uid : audience) a.add(uid);
        data.add("broadcasters", b);
        data.add("audience", a);
        data.addProperty("audience_total", audience.size());
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.add("data", data);
        return new Reply(200, body);
    }

    /**
     * Events not yet over, the soonest first.
     */
    private Reply upcoming(Req r) {
        if (r.q("artist_id").isEmpty()) throw error(400, "artist_id is required");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement el : events()) {
            if (!"ended".equals(el.getAsJsonObject().get("status").getAsString())) list.add(el.getAsJsonObject());
        }
        list.sort((x, y) -> x.get("schedule_at").getAsString().compareTo(y.get("schedule_at").getAsString()));
        JsonArray array = new JsonArray();
        for (JsonObject event : list) array.add(event);
        JsonObject data = new JsonObject();
        data.add("list", array);
        return ok(200, "", data);
    }

    /**
     * A gift costs its coins times the quantity, taken from the balance; a short balance sends none.
     */
    private Reply sendGift(Req r) {
        User u = st.requireUser(r);
        JsonObject gift = null;
        for (JsonElement el : st.seed.getAsJsonArray("live_gifts")) {
            if (el.getAsJsonObject().get("_id").getAsString().equals(r.f("gift_id"))) gift = el.getAsJsonObject();
        }
        if (gift == null) throw error(404, "Gift not found");
        long quantity;
        try {
            quantity = Long.parseLong(r.f("total_quantity"));
        } catch (NumberFormatException e) {
            throw error(400, "total_quantity must be a number");
        }
        if (quantity < 1) throw error(400, "total_quantity must be at least 1");
        long cost = gift.get("coins").getAsLong() * quantity;
        if (u.coins < cost) throw error(400, "Not enough coins");
        JsonObject meta = new JsonObject();
        meta.add("photo", gift.get("photo"));
        meta.addProperty("total_quantity", quantity);
        JsonObject purchase = st.addLedgerEntry(u, "paid", "gifts", r.f("gift_id"), cost, true, meta, Store.now());
        JsonObject data = new JsonObject();
        data.add("purchase", purchase);
        data.addProperty("coins_after_txn", String.valueOf(u.coins));
        return ok(200, "Gift sent", data);
    }

    /**
     * A one-to-one call request; its price (the artist's one-to-one coins) is charged only once the
     * artist accepts, but the balance must cover it now.
     */
    private Reply videoRequest(Req r) {
        User u = st.requireUser(r);
        if (!"oneonone".equals(r.f("type"))) throw error(400, "Unknown request type");
        JsonObject oneOnOne = st.seed.getAsJsonObject("artistconfig").getAsJsonObject("oneonone");
        long coins = Long.parseLong(oneOnOne.get("coins").getAsString());
        if (u.coins < coins) throw error(400, "Not enough coins");
        JsonObject request = new JsonObject();
        request.addProperty("_id", st.newId());
        request.addProperty("customer_id", u.id);
        request.addProperty("live_id", r.f("live_id"));
        request.addProperty("coins", String.valueOf(coins));
        request.addProperty("status", "pending");
        request.addProperty("created_at", Store.now());
        videoRequests.add(request);
        JsonObject data = new JsonObject();
        data.add("livevideorequest", request);
        return ok(200, "Request sent", data);
    }

    /**
     * Ratings from 1 to 5; a live's feedback names its event. Answers in the app's
     * HomePageResponse shape, with problems as error messages.
     */
    private Reply feedback(Req r, boolean live) {
        User u = st.requireUser(r);
        double rating;
        try {
            rating = Double.parseDouble(r.f("ratings"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        String problem = rating < 1 || rating > 5 ? "Please rate between 1 to 5 stars"
                : live && r.f("entity_id").isEmpty() ? "entity_id is required" : null;
        JsonObject body = new JsonObject();
        body.addProperty("statusCode", 200);
        body.addProperty("error", problem != null);
        JsonArray messages = new JsonArray();
        if (problem != null) {
            messages.add(problem);
        } else {
            JsonObject entry = new JsonObject();
            entry.addProperty("customer_id", u.id);
            entry.addProperty("entity_id", r.f("entity_id"));
            entry.addProperty("ratings", rating);
            entry.addProperty("feedback", r.f("feedback"));
            feedback.add(entry);
        }
        body.add("errorMessages", messages);
        body.addProperty("message", problem != null ? problem : "Thank you for your feedback");
        return new Reply(200, body);
    }
}
