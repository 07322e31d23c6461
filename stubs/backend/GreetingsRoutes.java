/*
 * Serves video greeting and private video call endpoints from in-memory lists that are filled from
 * the store's seed JSON when the routes are registered. Each request is checked, priced from the
 * seed's artist config, charged through Store.spend and appended to its list. The list endpoints
 * return ten items per page, newest first, on copies that drop the owner field. The greeting quota
 * is the configured value less the orders still in pending, submitted or processing status.
 */
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

/**
 * Video greetings (quota, requests, the user's orders, the public wall) and private video calls
 * (requests and the user's list). Both are paid from the wallet when requested.
 */
final class GreetingsRoutes {

    private static final int PER_PAGE = 10;
    private static final int MIN_DAYS_AHEAD = 5;
    private static final Pattern PHONE = Pattern.compile("^\\d{7,15}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private final Store st;
    /** Greeting orders, newest last; "owner" is the customer id and is never sent. */
    private final List<JsonObject> greetings = new ArrayList<>();
    private final List<JsonObject> calls = new ArrayList<>();

    private GreetingsRoutes(Store st) {
        this.st = st;
    }

    static void register(BackendServer s) {
        GreetingsRoutes g = new GreetingsRoutes(s.store);
        g.seed();
        s.route("GET", "shoutouts/greetings/usage", g::quota);
        s.route("POST", "shoutouts/greetings/request", g::requestGreeting);
        s.route("GET", "shoutouts/greetings", g::myGreetings);
        s.route("GET", "celebyte/artist/public/greetings/{artist_id}", g::publicGreetings);
        s.route("POST", "videocall/request", g::requestCall);
        s.route("GET", "videocall/list", g::myCalls);
    }

    /**
     * Seeded fans join the users; seeded orders and calls belong to the user with that email (or to
     * a fan outside the app); the languages join the call config.
     */
    private void seed() {
        JsonObject part = st.seed.getAsJsonObject("greetings");
        if (part == null) return;
        for (JsonElement el : part.getAsJsonArray("fans")) {
            JsonObject f = el.getAsJsonObject();
            User u = st.createUser("email");
            u.email = f.get("email").getAsString();
            u.firstName = f.get("first_name").getAsString();
            u.lastName = f.get("last_name").getAsString();
            u.mobile = f.get("mobile").getAsString();
            u.coins = f.get("coins").getAsLong();
        }
        for (JsonElement el : part.getAsJsonArray("orders")) {
            JsonObject o = owned(el, greetings);
            o.addProperty("id", st.newId());
            o.addProperty("passbookId", st.newId());
        }
        for (JsonElement el : part.getAsJsonArray("calls")) {
            JsonObject c = owned(el, calls);
            c.addProperty("_id", st.newId());
            c.addProperty("passbook_id", st.newId());
        }
        callConfig().add("artist_languages", part.get("artist_languages"));
    }

    private JsonObject owned(JsonElement seeded, List<JsonObject> into) {
        JsonObject o = seeded.getAsJsonObject().deepCopy();
        User u = st.byEmail(o.remove("email").getAsString());
        o.addProperty("owner", u == null ? "" : u.id);
        into.add(o);
        return o;
    }

    private JsonObject config() {
        return st.seed.getAsJsonObject("artistconfig");
    }

    private JsonObject callConfig() {
        return config().getAsJsonObject("private_video_call");
    }

    private User user(Req r) {
        User u = st.userForToken(r.auth());
        if (u == null) throw new Fail(BackendServer.unauthorized());
        return u;
    }

    private static Fail error(String message) {
        return new Fail(fail(400, message));
    }

    private static boolean open(JsonObject order) {
        String s = order.get("status").getAsString();
        return s.equals("pending") || s.equals("submitted") || s.equals("processing");
    }

    /** The artist's greeting slots less the requests still waiting for a video. */
    private int quotaLeft() {
        int taken = 0;
        for (JsonObject o : greetings) if (open(o)) taken++;
        return Integer.parseInt(config().getAsJsonObject("shoutout").get("greeting_quota").getAsString()) - taken;
    }

    private Reply quota(Req r) {
        if (r.q("artist_id").isEmpty()) throw error("artist_id is required");
        JsonObject shoutout = new JsonObject();
        shoutout.addProperty("quota_remaining", String.valueOf(Math.max(0, quotaLeft())));
        JsonObject data = new JsonObject();
        data.add("shoutout", shoutout);
        return ok(200, "", data);
    }

    private Reply requestGreeting(Req r) {
        User u = user(r);
        String message = r.f("message");
        if (message.length() < 20) throw error("Message should contain at least 20 characters");
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.DAY_OF_MONTH, MIN_DAYS_AHEAD - 1);
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            day.setLenient(false);
            if (!day.parse(r.f("schedule_at")).after(earliest.getTime())) {
                throw error("The occasion date must be at least " + MIN_DAYS_AHEAD + " days away");
            }
        } catch (ParseException e) {
            throw error("Please select occasion date");
        }
        if (!r.f("from_mobile").isEmpty() && !PHONE.matcher(r.f("from_mobile")).matches()) throw error("Please enter a valid mobile number");
        if (quotaLeft() < 1) throw error("All greeting slots are taken, please join the waitlist");
        long price = Long.parseLong(config().getAsJsonObject("shoutout").get("greeting_coins").getAsString());
        if (u.coins < price) throw error("You do not have enough coins for this greeting");

        String now = Store.now();
        JsonObject step = new JsonObject();
        step.addProperty("status", "pending");
        step.addProperty("executed_at", now);
        JsonArray history = new JsonArray();
        history.add(step);
        JsonObject order = new JsonObject();
        order.addProperty("owner", u.id);
        order.addProperty("id", st.newId());
        order.addProperty("passbookId", st.newId());
        order.addProperty("message", message);
        order.addProperty("status", "pending");
        order.addProperty("createdAt", now);
        order.addProperty("scheduleAt", r.f("schedule_at") + " 00:00:00");
        order.addProperty("reason", "");
        order.addProperty("make_private", Boolean.parseBoolean(r.f("make_private")));
        order.addProperty("from_mobile", r.f("from_mobile_code") + r.f("from_mobile"));
        order.add("video", null);
        order.add("history", history);
        greetings.add(order);
        st.spend(u, "shoutouts", order.get("id").getAsString(), price, "greeting", "Video greeting", "Greeting request");

        JsonObject shoutout = new JsonObject();
        shoutout.addProperty("id", order.get("id").getAsString());
        shoutout.addProperty("scheduleAt", order.get("scheduleAt").getAsString());
        shoutout.addProperty("message", message);
        shoutout.addProperty("createdAt", now);
        shoutout.addProperty("fromName", (u.firstName + " " + u.lastName).trim());
        shoutout.add("history", history);
        JsonObject passbook = new JsonObject();
        passbook.addProperty("id", order.get("passbookId").getAsString());
        JsonObject data = new JsonObject();
        data.add("passbook", passbook);
        data.add("shoutout", shoutout);
        return ok(200, "Your greeting request has been placed", data);
    }

    private Reply myGreetings(Req r) {
        User u = user(r);
        String filter = r.q("txn_type");
        return page(greetings, o -> o.get("owner").getAsString().equals(u.id) && matchesFilter(o, filter), r);
    }

    private Reply publicGreetings(Req r) {
        return page(greetings, o -> o.get("status").getAsString().equals("completed")
                && !o.get("make_private").getAsBoolean() && o.get("video").isJsonObject(), r);
    }

    private Reply requestCall(Req r) {
        User u = user(r);
        if (!EMAIL.matcher(r.f("email")).matches()) throw error("Please enter a valid email ID");
        if (!PHONE.matcher(r.f("mobile")).matches()) throw error("Please enter a valid mobile number");
        JsonObject pvc = callConfig();
        String language = "";
        if (!r.f("language_id").isEmpty()) {
            for (JsonElement l : pvc.getAsJsonArray("artist_languages")) {
                if (l.getAsJsonObject().get("_id").getAsString().equals(r.f("language_id"))) language = l.getAsJsonObject().get("name").getAsString();
            }
            if (language.isEmpty()) throw error("Please select a language the artist speaks");
        }
        String price = null;
        if (pvc.has("ratecard") && pvc.getAsJsonArray("ratecard").size() > 0) {
            for (JsonElement c : pvc.getAsJsonArray("ratecard")) {
                if (c.getAsJsonObject().get("duration").getAsString().equals(r.f("duration"))) price = c.getAsJsonObject().get("coins").getAsString();
            }
        } else if (pvc.get("time_interval").getAsString().equals(r.f("duration"))) {
            price = pvc.get("coins").getAsString();
        }
        if (price == null) throw error("Please select a call duration");
        if (u.coins < Long.parseLong(price)) throw error("You do not have enough coins for this call");

        JsonObject call = new JsonObject();
        call.addProperty("owner", u.id);
        call.addProperty("_id", st.newId());
        call.addProperty("passbook_id", st.newId());
        call.addProperty("status", "pending");
        call.addProperty("duration", r.f("duration"));
        call.addProperty("coins", price);
        call.addProperty("language", language);
        call.addProperty("created_at", Store.now());
        calls.add(call);
        st.spend(u, "videocall", call.get("_id").getAsString(), Long.parseLong(price), "videocall", r.f("duration") + " minute video call", "Private video call");

        JsonObject data = new JsonObject();
        data.addProperty("passbook_id", call.get("passbook_id").getAsString());
        data.addProperty("coin_after_transaction", String.valueOf(u.coins));
        return ok(200, "Your " + r.f("duration") + " minute video call is booked. We will write to " + r.f("email")
                + " with the time of your call.", data);
    }

    private Reply myCalls(Req r) {
        User u = user(r);
        String filter = r.q("txn_type");
        return page(calls, c -> c.get("owner").getAsString().equals(u.id) && matchesFilter(c, filter), r);
    }

    /** The list filter of the greetings and calls menus: all, pending (any open status) or one status. */
    private static boolean matchesFilter(JsonObject item, String filter) {
        return filter.isEmpty() || filter.equals("all") || (filter.equals("pending") ? open(item) : item.get("status").getAsString().equals(filter));
    }

    /** One page of the matching items, newest first, without their owner. */
    private static Reply page(List<JsonObject> all, Predicate<JsonObject> match, Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) if (match.test(all.get(i))) found.add(all.get(i));
        int page = r.q("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.q("page")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(found.size(), page * PER_PAGE); i++) {
            JsonObject item = found.get(i).deepCopy();
            item.remove("owner");
            list.add(item);
        }
        JsonObject paginate = new JsonObject();
        paginate.addProperty("lastPage", Math.max(1, (found.size() + PER_PAGE - 1) / PER_PAGE));
        paginate.addProperty("total", found.size());
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("paginate", paginate);
        JsonObject body = ok(200, "", data).body.getAsJsonObject();
        body.addProperty("statusCode", 200);
        return new Reply(200, body);
    }
}
