/*
 * Holds comments and their one level of replies in a single in-memory list, seeded at start, and
 * serves them paged: comments on a content item newest first, replies to a comment oldest first.
 * It also sets the store's comment counter to count the top-level comments on each content item. A
 * user can post a sticker as a comment or a reply, and its cost, the sticker's coins times the
 * quantity, is spent from their balance before the post is added.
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
import java.util.List;
import java.util.Locale;

import static backend.BackendServer.error;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

/** Comments and replies per content item, paged, and stickers sent as comments, paid from the user's coins. */
final class CommentsRoutes {

    private static final class Post {
        String id;
        String contentId;
        Post parent;
        String comment;
        String type;
        JsonObject user;
        long createdAt;
    }

    private final Store st;
    private final List<Post> posts = new ArrayList<>();

    private CommentsRoutes(Store st) {
        this.st = st;
        st.commentCount = id -> (int) posts.stream().filter(p -> p.parent == null && p.contentId.equals(id)).count();
        if (!st.seed.has("comments")) return;
        for (JsonElement el : st.seed.getAsJsonArray("comments")) {
            JsonObject s = el.getAsJsonObject();
            Post comment = seedPost(s, s.get("content_id").getAsString(), null);
            if (s.has("replies")) {
                for (JsonElement reply : s.getAsJsonArray("replies")) seedPost(reply.getAsJsonObject(), comment.contentId, comment);
            }
        }
    }

    static void register(BackendServer s) {
        CommentsRoutes c = new CommentsRoutes(s.store);
        s.route("GET", "comments/lists", c::comments);
        s.route("GET", "commentreplies/lists", c::replies);
        s.route("POST", "customers/savecomment", r -> c.save(r, null));
        s.route("POST", "customers/replyoncomment", r -> c.save(r, c.parent(r)));
        s.route("GET", "gifts/lists", c::gifts);
        s.route("POST", "passbook/sendsticker/comment", r -> c.sendSticker(r, null));
        s.route("POST", "passbook/sendsticker/replyoncomment", r -> c.sendSticker(r, c.parent(r)));
    }

    private Post seedPost(JsonObject s, String contentId, Post parent) {
        Post p = new Post();
        p.id = s.get("_id").getAsString();
        p.contentId = contentId;
        p.parent = parent;
        p.comment = s.get("comment").getAsString();
        p.type = s.get("type").getAsString();
        p.user = s.getAsJsonObject("user");
        try {
            p.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(s.get("created_at").getAsString()).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
        posts.add(p);
        return p;
    }

    private Post parent(Req r) {
        for (Post p : posts) {
            if (p.parent == null && p.id.equals(r.f("parent_id"))) return p;
        }
        throw error(404, "Comment not found");
    }

    /** Comments on a content item, newest first. */
    private Reply comments(Req r) {
        if (r.q("content_id").isEmpty()) throw error(400, "content_id is required");
        List<Post> list = new ArrayList<>();
        for (Post p : posts) {
            if (p.parent == null && p.contentId.equals(r.q("content_id"))) list.add(0, p);
        }
        return page(r, list);
    }

    /** Replies to a comment, oldest first. */
    private Reply replies(Req r) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts) {
            if (p.parent != null && p.parent.id.equals(r.q("comment_id"))) list.add(p);
        }
        return page(r, list);
    }

    private Reply page(Req r, List<Post> items) {
        int page = Math.max(1, number(r.q("page"), 1));
        int perPage = Math.max(1, number(r.q("perpage"), 10));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(items.size(), page * perPage); i++) list.add(toJson(items.get(i)));
        JsonObject paginate = new JsonObject();
        paginate.addProperty("total", items.size());
        paginate.addProperty("last_page", (items.size() + perPage - 1) / perPage);
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("paginate_data", paginate);
        return ok(200, "", data);
    }

    private Reply save(Req r, Post parent) {
        User u = st.requireUser(r);
        if (r.f("comment").isEmpty()) throw error(400, "Please write a comment");
        add(u, r, parent, r.f("comment"), r.f("type").isEmpty() ? "text" : r.f("type"));
        return ok(200, parent == null ? "Comment added" : "Reply added", null);
    }

    private Reply gifts(Req r) {
        JsonObject catalog = st.seed.getAsJsonObject("comment_stickers");
        JsonArray list = new JsonArray();
        JsonArray all = catalog.getAsJsonArray("list").deepCopy();
        if (st.seed.has("live_gifts")) all.addAll(st.seed.getAsJsonArray("live_gifts"));
        for (JsonElement el : all) {
            JsonObject gift = el.getAsJsonObject();
            long coins = gift.get("coins").getAsLong();
            String type = r.q("type");
            boolean priced = type.equals("paid") ? coins > 0 : type.equals("free") ? coins == 0 : true;
            if (priced && (r.q("live_type").isEmpty() || r.q("live_type").equals(gift.get("type").getAsString()))) list.add(gift);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("stickers_price", catalog.get("stickers_price"));
        data.add("quantities", st.seed.get("live_gift_quantities"));
        return ok(200, "", data);
    }

    /** A sticker costs its coins times the quantity; a balance short of that sends nothing. */
    private Reply sendSticker(Req r, Post parent) {
        User u = st.requireUser(r);
        JsonObject gift = null;
        for (JsonElement el : st.seed.getAsJsonObject("comment_stickers").getAsJsonArray("list")) {
            if (el.getAsJsonObject().get("_id").getAsString().equals(r.f("gift_id"))) gift = el.getAsJsonObject();
        }
        if (gift == null) throw error(404, "Sticker not found");
        long cost = gift.get("coins").getAsLong() * Math.max(1, number(r.f("total_quantity"), 1));
        if (u.coins < cost) throw error(400, "Not enough coins");
        st.spend(u, "stickers", r.f("gift_id"), cost, "sticker", "Sticker", parent == null ? "Sticker on a comment" : "Sticker on a reply");
        add(u, r, parent, gift.getAsJsonObject("photo").get("thumb").getAsString(), "stickers");
        JsonObject data = new JsonObject();
        data.addProperty("coins_after_txn", String.valueOf(u.coins));
        return ok(200, "Sticker sent", data);
    }

    private void add(User u, Req r, Post parent, String comment, String type) {
        if (parent == null && r.f("content_id").isEmpty()) throw error(400, "content_id is required");
        Post p = new Post();
        p.id = st.newId();
        p.contentId = parent == null ? r.f("content_id") : parent.contentId;
        p.parent = parent;
        p.comment = comment;
        p.type = type;
        p.user = new JsonObject();
        p.user.addProperty("email", u.email);
        p.user.addProperty("first_name", u.firstName);
        p.user.addProperty("last_name", u.lastName);
        p.user.addProperty("gender", u.gender);
        p.user.addProperty("picture", u.picture);
        p.createdAt = System.currentTimeMillis();
        posts.add(p);
    }

    private JsonObject toJson(Post p) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", p.id);
        o.addProperty("comment", p.comment);
        o.addProperty("type", p.type);
        o.addProperty("status", "active");
        o.addProperty(p.parent == null ? "commented_by" : "replied_by", "customer");
        o.addProperty("date_diff_for_human", age(System.currentTimeMillis() - p.createdAt));
        o.add("user", p.user);
        if (p.parent == null) {
            int replies = 0;
            for (Post reply : posts) if (reply.parent == p) replies++;
            JsonObject stats = new JsonObject();
            stats.addProperty("replies", replies);
            o.add("stats", stats);
        }
        return o;
    }

    static String age(long ms) {
        long minutes = ms / 60000;
        if (minutes < 1) return "just now";
        if (minutes < 60) return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        long hours = minutes / 60;
        if (hours < 24) return hours + (hours == 1 ? " hour ago" : " hours ago");
        long days = hours / 24;
        return days + (days == 1 ? " day ago" : " days ago");
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
