package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {

    static final class User {
        String id;
        String firstName = "";
        String lastName = "";
        String email = "";
        String mobile = "";
        String mobileCode = "";
        String gender = "";
        String identity;
        String picture = "";
        String status = "active";
        String password;
        String facebookId;
        String googleId;
        String referrerId;
        String createdAt;
        String lastVisited;
        boolean mobileVerified;
        boolean emailVerified;
        long coins;
        final List<String> likeContentIds = new ArrayList<>();
        final List<String> purchaseContentIds = new ArrayList<>();
        String purchaseStickers = "";
        String directlineRoomId = "";
        JsonArray badges = new JsonArray();

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("_id", id);
            o.addProperty("first_name", firstName);
            o.addProperty("last_name", lastName);
            o.addProperty("email", email);
            o.addProperty("mobile", mobile);
            o.addProperty("mobile_code", mobileCode);
            o.addProperty("gender", gender);
            o.addProperty("identity", identity);
            o.addProperty("picture", picture.isEmpty() ? null : picture);
            o.addProperty("status", status);
            o.addProperty("mobile_verified", mobileVerified);
            o.addProperty("email_verified", emailVerified);
            o.addProperty("last_visited", lastVisited);
            o.addProperty("created_at", createdAt);
            o.add("badges", badges);
            return o;
        }
    }

    final JsonObject seed;
    final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> otpReferrers = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int idCounter;

    Store(JsonObject seed) {
        this.seed = seed;
        if (seed.has("users")) {
            for (JsonElement el : seed.getAsJsonArray("users")) {
                JsonObject s = el.getAsJsonObject();
                User u = createUser(str(s, "identity", "email"));
                u.firstName = str(s, "first_name", "");
                u.lastName = str(s, "last_name", "");
                u.email = str(s, "email", "").toLowerCase(Locale.ROOT);
                u.mobile = str(s, "mobile", "");
                u.mobileCode = str(s, "mobile_code", "");
                u.gender = str(s, "gender", "");
                u.picture = str(s, "picture", "");
                u.password = s.has("password") ? s.get("password").getAsString() : null;
                u.emailVerified = s.has("email_verified") && s.get("email_verified").getAsBoolean();
                u.mobileVerified = s.has("mobile_verified") && s.get("mobile_verified").getAsBoolean();
                if (s.has("coins")) u.coins = s.get("coins").getAsLong();
                if (s.has("badges")) u.badges = s.getAsJsonArray("badges");
            }
        }
    }

    private static String str(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    String newId() {
        idCounter++;
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, idCounter);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    User createUser(String identity) {
        User u = new User();
        u.id = newId();
        u.identity = identity;
        u.createdAt = now();
        u.lastVisited = u.createdAt;
        u.coins = seed.has("new_user_coins") ? seed.get("new_user_coins").getAsLong() : 0;
        users.add(u);
        return u;
    }

    User byEmail(String email) {
        if (email == null || email.isEmpty()) return null;
        for (User u : users) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    User byMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    User bySocial(String identity, String socialId) {
        if (socialId == null || socialId.isEmpty()) return null;
        for (User u : users) {
            if (socialId.equals("facebook".equals(identity) ? u.facebookId : u.googleId)) return u;
        }
        return null;
    }

    String issueToken(User u) {
        String token = randomHex(24);
        tokens.put(token, u);
        return "Bearer " + token;
    }

    User userForToken(String header) {
        if (header == null) return null;
        String t = header.trim();
        if (t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7).trim();
        return tokens.get(t);
    }

    static String otpKey(String emailOrMobile) {
        String v = emailOrMobile == null ? "" : emailOrMobile.trim();
        if (v.contains("@")) return v.toLowerCase(Locale.ROOT);
        String digits = v.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    String issueOtp(String emailOrMobile, String referrerId) {
        String key = otpKey(emailOrMobile);
        String code = String.valueOf(100000 + random.nextInt(900000));
        otps.put(key, code);
        if (referrerId != null && !referrerId.isEmpty()) otpReferrers.put(key, referrerId);
        System.out.println("OTP for " + key + ": " + code);
        return code;
    }

    String otpFor(String emailOrMobile) {
        return otps.get(otpKey(emailOrMobile));
    }

    boolean consumeOtp(String emailOrMobile, String submitted) {
        String key = otpKey(emailOrMobile);
        String code = otps.get(key);
        if (code == null || submitted == null) return false;
        try {
            if (Long.parseLong(submitted.trim()) != Long.parseLong(code)) return false;
        } catch (NumberFormatException e) {
            return false;
        }
        otps.remove(key);
        return true;
    }

    String referrerFor(String emailOrMobile) {
        return otpReferrers.remove(otpKey(emailOrMobile));
    }

    /**
     * Each user's coin ledger, oldest entry first.
     */
    final Map<String, List<JsonObject>> ledgers = new HashMap<>();

    /**
     * Records a coin transaction; an applied one moves the balance ("paid" takes coins away, "added"
     * and "received" bring them), one not applied (a failed payment) leaves it as it was.
     */
    JsonObject addLedgerEntry(User u, String txnType, String entity, String entityId, long coins, boolean applied,
                              JsonObject metaInfo, String createdAt) {
        long before = u.coins;
        if (applied) u.coins += "paid".equals(txnType) ? -coins : coins;
        JsonObject e = new JsonObject();
        e.addProperty("_id", newId());
        e.addProperty("txn_type", txnType);
        e.addProperty("entity", entity);
        e.addProperty("entity_id", entityId);
        e.addProperty("coins", String.valueOf(coins));
        e.addProperty("total_coins", coins);
        e.addProperty("quantity", "1");
        e.addProperty("xp", "0");
        e.addProperty("coins_before_txn", String.valueOf(before));
        e.addProperty("coins_after_txn", String.valueOf(u.coins));
        e.addProperty("status", applied ? "successful" : "failed");
        e.addProperty("passbook_applied", String.valueOf(applied));
        e.addProperty("platform", "android");
        e.addProperty("created_at", createdAt);
        e.addProperty("updated_at", createdAt);
        if (seed.has("artistconfig")) e.add("artist", seed.getAsJsonObject("artistconfig").get("artist"));
        e.add("meta_info", metaInfo);
        ledgers.computeIfAbsent(u.id, k -> new ArrayList<>()).add(e);
        return e;
    }

    /** A spend: its coins leave the balance with a "paid" ledger entry naming what was bought. */
    JsonObject spend(User u, String entity, String entityId, long coins, String type, String name, String description) {
        JsonObject meta = new JsonObject();
        meta.addProperty("type", type);
        meta.addProperty("name", name);
        meta.addProperty("description", description);
        return addLedgerEntry(u, "paid", entity, entityId, coins, true, meta, now());
    }

    /** Comments on a content item (replies left out), as the comment routes count them. */
    java.util.function.ToIntFunction<String> commentCount;

    /**
     * Live channels by name: the uids broadcasting and the uids watching.
     */
    final Map<String, List<Integer>> liveBroadcasters = new HashMap<>();
    final Map<String, List<Integer>> liveAudience = new HashMap<>();

    /** The signed-in user of a request; an unknown token is answered 401. */
    User requireUser(BackendServer.Req r) {
        User u = userForToken(r.auth());
        if (u == null) throw new BackendServer.Fail(BackendServer.unauthorized());
        return u;
    }
}
