package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.error;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

/** Home page, bucket contents, content detail, likes, views, poll votes and coin purchases of content. */
final class FeedsRoutes {

    private final Store st;
    private final Map<String, Integer> views = new HashMap<>();
    private final Map<String, Integer> extraVotes = new HashMap<>();
    private final Map<String, Set<String>> voters = new HashMap<>();

    private FeedsRoutes(Store st) {
        this.st = st;
    }

    static void register(BackendServer s) {
        FeedsRoutes f = new FeedsRoutes(s.store);
        // the story bucket joins the bucket list that customers/buckets serves
        if (s.store.seed.has("feeds_buckets")) s.store.seed.getAsJsonArray("buckets").addAll(s.store.seed.getAsJsonArray("feeds_buckets"));
        s.route("GET", "homepage", f::homepage);
        s.route("GET", "contents/lists", f::contents);
        s.route("GET", "content/detail/{id}", f::detail);
        s.route("POST", "customers/like", f::like);
        s.route("POST", "customers/content/view", f::view);
        s.route("POST", "polls/submitresult", f::vote);
        s.route("POST", "customers/passbook/purchasecontent", f::purchase);
    }

    private List<JsonObject> all() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.seed.getAsJsonArray("feeds_contents")) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject find(String id) {
        for (JsonObject c : all()) if (c.get("_id").getAsString().equals(id)) return c;
        // live events are bought the same way as contents
        if (st.seed.has("live_events")) {
            for (JsonElement e : st.seed.getAsJsonArray("live_events")) if (e.getAsJsonObject().get("_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int page(Req r, String name, int fallback) {
        try {
            return Math.max(1, Integer.parseInt(r.q(name)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * A content as the app receives it: counts computed from the views, votes and comments kept here.
     * The likes made here stay out of like_count: the app adds its user's own like from the device.
     */
    private JsonObject present(JsonObject seed) {
        JsonObject c = seed.deepCopy();
        String id = str(c, "_id");
        long likes = c.has("like_count") ? c.get("like_count").getAsLong() : 0;
        c.addProperty("like_count", String.valueOf(likes));
        c.addProperty("comment_count", String.valueOf(st.commentCount.applyAsInt(id)));
        c.addProperty("views", (c.has("views") ? c.get("views").getAsLong() : 0) + views.getOrDefault(id, 0));
        if (c.has("options")) {
            int total = 0;
            for (JsonElement e : c.getAsJsonArray("options")) {
                JsonObject o = e.getAsJsonObject();
                int votes = o.get("votes").getAsInt() + extraVotes.getOrDefault(str(o, "_id"), 0);
                o.addProperty("votes", votes);
                total += votes;
            }
            c.addProperty("total_votes", String.valueOf(total));
        }
        int children = 0;
        for (JsonObject other : all()) if (id.equals(str(other, "parent_id"))) children++;
        if (children > 0) c.addProperty("count", String.valueOf(children));
        if (!c.has("is_commentbox_enable")) c.addProperty("is_commentbox_enable", "true");
        c.remove("parent_id");
        return c;
    }

    private JsonObject bucketByCode(String code) {
        for (JsonElement b : st.seed.getAsJsonArray("buckets")) {
            if (code.equals(str(b.getAsJsonObject(), "code"))) return b.getAsJsonObject();
        }
        return null;
    }

    private Reply homepage(Req r) {
        JsonArray sections = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("feeds_home")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            if ("content".equals(str(s, "type"))) {
                JsonObject bucket = bucketByCode(str(s, "bucket_code"));
                if (bucket == null) continue;
                JsonObject ref = new JsonObject();
                ref.addProperty("_id", str(bucket, "_id"));
                ref.addProperty("code", str(bucket, "code"));
                ref.addProperty("name", str(bucket, "name"));
                s.add("bucket", ref);
                JsonArray contents = new JsonArray();
                for (JsonObject c : all()) {
                    if (contents.size() < s.get("limit").getAsInt() && str(bucket, "_id").equals(str(c, "bucket_id")) && str(c, "parent_id").isEmpty()) {
                        contents.add(present(c));
                    }
                }
                s.add("contents", contents);
                s.remove("bucket_code");
                s.remove("limit");
            }
            sections.add(s);
        }
        JsonObject data = new JsonObject();
        data.add("list", sections);
        JsonObject paginate = new JsonObject();
        paginate.addProperty("last_page", 1);
        paginate.addProperty("total", sections.size());
        data.add("paginate", paginate);
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", 200);
        o.addProperty("error", false);
        o.addProperty("message", "");
        o.add("data", data);
        return new Reply(200, o);
    }

    private Reply contents(Req r) {
        String bucketId = r.q("bucket_id");
        if (bucketId.isEmpty()) throw error(400, "bucket_id is required");
        String parentId = r.q("parent_id");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject c : all()) {
            if (bucketId.equals(str(c, "bucket_id")) && parentId.equals(str(c, "parent_id"))) matching.add(c);
        }
        boolean story = "true".equals(r.q("is_story"));
        int perPage = story ? Math.max(1, matching.size()) : page(r, "perpage", 10);
        int page = story ? 1 : page(r, "page", 1);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(matching.size(), page * perPage); i++) list.add(present(matching.get(i)));
        JsonObject paginate = new JsonObject();
        paginate.addProperty("last_page", Math.max(1, (matching.size() + perPage - 1) / perPage));
        paginate.addProperty("total", matching.size());
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("paginate_data", paginate);
        return ok(200, "", data);
    }

    private Reply detail(Req r) {
        JsonObject c = find(r.vars.get("id"));
        if (c == null) throw error(404, "Content not found");
        JsonObject data = new JsonObject();
        data.add("content", present(c));
        return ok(200, "", data);
    }

    private Reply like(Req r) {
        User u = st.requireUser(r);
        String id = r.q("content_id");
        if (find(id) == null) throw error(404, "Content not found");
        u.likeContentIds.remove(id);
        if (!"false".equals(r.q("like"))) u.likeContentIds.add(id);
        return ok(200, "Liked", null);
    }

    private Reply view(Req r) {
        st.requireUser(r);
        String id = r.q("content_id");
        if (find(id) == null) throw error(404, "Content not found");
        views.merge(id, 1, Integer::sum);
        return ok(200, "", null);
    }

    private Reply vote(Req r) {
        User u = st.requireUser(r);
        JsonObject poll = find(r.q("content_id"));
        if (poll == null || !poll.has("options")) throw error(404, "Poll not found");
        if ("true".equals(str(poll, "is_expired"))) throw error(400, "This poll has ended");
        String optionId = r.q("option_id");
        boolean known = false;
        for (JsonElement e : poll.getAsJsonArray("options")) known |= optionId.equals(str(e.getAsJsonObject(), "_id"));
        if (!known) throw error(400, "Invalid option");
        if (!voters.computeIfAbsent(str(poll, "_id"), k -> new HashSet<>()).add(u.id)) throw error(400, "You have already voted");
        extraVotes.merge(optionId, 1, Integer::sum);
        return ok(200, "Thanks for voting", null);
    }

    private Reply purchase(Req r) {
        User u = st.requireUser(r);
        JsonObject c = find(r.f("content_id"));
        if (c == null) throw error(404, "Content not found");
        long price = Long.parseLong(str(c, "coins").isEmpty() ? "0" : str(c, "coins"));
        if (u.purchaseContentIds.contains(str(c, "_id"))) throw error(400, "Content already unlocked");
        if (u.coins < price) throw error(400, "Insufficient coins");
        st.spend(u, "contents", str(c, "_id"), price, str(c, "type"), str(c, "name"), "Unlocked content");
        u.purchaseContentIds.add(str(c, "_id"));
        JsonObject purchase = new JsonObject();
        purchase.addProperty("_id", str(c, "_id"));
        purchase.addProperty("coins", String.valueOf(price));
        JsonObject data = new JsonObject();
        data.add("purchase", purchase);
        data.addProperty("coins", u.coins);
        return ok(200, "Content unlocked", data);
    }
}
