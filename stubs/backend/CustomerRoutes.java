package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.regex.Pattern;

import static backend.BackendServer.error;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

final class CustomerRoutes {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern MOBILE = Pattern.compile("^\\d{10}$");
    private static final Pattern MOBILE_CODE = Pattern.compile("^\\+?\\d{1,4}$");

    private final Store st;

    private CustomerRoutes(Store st) {
        this.st = st;
    }

    static void register(BackendServer s) {
        CustomerRoutes c = new CustomerRoutes(s.store);
        s.route("GET", "customers/artistconfig", c::artistConfig);
        s.route("POST", "customers/requestotp", c::requestOtp);
        s.route("POST", "customers/login/verifyotp", c::verifyLoginOtp);
        s.route("POST", "customers/verifyotp", c::verifyOtp);
        s.route("POST", "customers/sociallogin", c::socialLogin);
        s.route("POST", "customers/auth/login", c::login);
        s.route("POST", "customers/register", c::register);
        s.route("POST", "customers/forgetpassword", c::forgetPassword);
        s.route("GET", "customers/profile", c::profile);
        s.route("GET", "customers/getcoinsxp", c::coinsXp);
        s.route("GET", "buckets/lists", c::buckets);
    }

    User requireUser(Req r) {
        User u = st.userForToken(r.auth());
        if (u == null) throw new Fail(BackendServer.unauthorized());
        return u;
    }

    private Reply artistConfig(Req r) {
        if (r.q("artist_id").isEmpty()) throw error(400, "artist_id is required");
        JsonObject data = new JsonObject();
        data.add("artistconfig", st.seed.get("artistconfig"));
        return ok(200, "", data);
    }

    private Reply requestOtp(Req r) {
        String activity = r.f("activity").isEmpty() ? "login" : r.f("activity");
        if (!activity.equals("login") && !activity.equals("verify")) throw error(400, "Invalid activity");
        User signedIn = activity.equals("verify") ? requireUser(r) : null;
        String identity = r.f("identity");
        String key;
        User holder;
        if (identity.equals("email")) {
            key = r.f("email").toLowerCase(Locale.ROOT);
            if (!EMAIL.matcher(key).matches()) throw error(400, "Please enter a valid email address");
            holder = st.byEmail(key);
        } else if (identity.equals("mobile")) {
            key = r.f("mobile");
            if (!MOBILE.matcher(key).matches()) throw error(400, "Please enter a valid 10 digit mobile number");
            if (!r.f("mobile_code").isEmpty() && !MOBILE_CODE.matcher(r.f("mobile_code")).matches()) {
                throw error(400, "Invalid country code");
            }
            holder = st.byMobile(key);
        } else {
            throw error(400, "identity must be email or mobile");
        }
        if (signedIn != null && holder != null && holder != signedIn) {
            throw error(400, "This " + identity + " is already linked to another account");
        }
        st.issueOtp(key, r.f("referrer_customer_id"));
        return ok(200, "OTP sent", null);
    }

    private static final class Verify {
        String type;
        String key;
        String mobileCode;
        String otp;
        String referrer;
    }

    private Verify readVerify(Req r) {
        Verify v = new Verify();
        v.type = r.f("identity");
        v.otp = r.f("otp");
        v.referrer = r.f("referrer_customer_id");
        if (v.type.equals("email")) {
            v.key = r.f("email").toLowerCase(Locale.ROOT);
        } else if (v.type.equals("mobile")) {
            v.key = r.f("mobile");
            v.mobileCode = r.f("mobile_code");
        } else {
            throw error(400, "identity must be email or mobile");
        }
        if (v.key.isEmpty()) throw error(400, "Please enter your " + v.type);
        if (v.otp.isEmpty()) throw error(400, "Please enter the OTP");
        if (!st.consumeOtp(v.key, v.otp)) throw error(400, "Invalid OTP");
        return v;
    }

    private Reply verifyLoginOtp(Req r) {
        return loginWithOtp(readVerify(r));
    }

    private Reply loginWithOtp(Verify v) {
        boolean email = v.type.equals("email");
        User u = email ? st.byEmail(v.key) : st.byMobile(v.key);
        JsonElement reward = JsonNull.INSTANCE;
        boolean created = u == null;
        if (created) {
            u = st.createUser(v.type);
            if (email) {
                u.email = v.key;
            } else {
                u.mobile = v.key;
            }
            u.referrerId = st.referrerFor(v.key);
            if (u.referrerId == null && !v.referrer.isEmpty()) u.referrerId = v.referrer;
            reward = grantSignupReward(u);
        }
        markVerified(u, v);
        return loginReply(u, null, created, reward, 200, "Login successful");
    }

    private void markVerified(User u, Verify v) {
        if (v.type.equals("email")) {
            u.email = v.key;
            u.emailVerified = true;
        } else {
            u.mobile = v.key;
            if (v.mobileCode != null && !v.mobileCode.isEmpty()) u.mobileCode = v.mobileCode;
            u.mobileVerified = true;
        }
    }

    private Reply verifyOtp(Req r) {
        String activity = r.f("activity");
        if (activity.equals("verify")) {
            User u = requireUser(r);
            Verify v = readVerify(r);
            User holder = v.type.equals("email") ? st.byEmail(v.key) : st.byMobile(v.key);
            if (holder != null && holder != u) throw error(400, "This " + v.type + " is already linked to another account");
            markVerified(u, v);
            return loginReply(u, r.auth(), false, JsonNull.INSTANCE, 200, "Verified successfully");
        }
        if (activity.isEmpty() || activity.equals("login")) return loginWithOtp(readVerify(r));
        throw error(400, "Invalid activity");
    }

    private Reply socialLogin(Req r) {
        String identity = r.f("identity");
        if (!identity.equals("facebook") && !identity.equals("google")) throw error(400, "identity must be facebook or google");
        String socialId = r.f(identity + "_id");
        if (socialId.isEmpty()) throw error(400, identity + "_id is required");
        String email = r.f("email").toLowerCase(Locale.ROOT);
        if (!email.isEmpty() && !EMAIL.matcher(email).matches()) throw error(400, "Please enter a valid email address");
        User u = st.bySocial(identity, socialId);
        if (u == null) u = st.byEmail(email);
        JsonElement reward = JsonNull.INSTANCE;
        boolean created = u == null;
        if (created) {
            u = st.createUser(identity);
            u.email = email;
            u.emailVerified = !email.isEmpty();
            u.firstName = r.f("first_name");
            u.lastName = r.f("last_name");
            u.gender = r.f("gender");
            u.picture = r.f("profile_pic_url");
            u.referrerId = r.f("referrer_customer_id");
            reward = grantSignupReward(u);
        }
        if (identity.equals("facebook")) {
            u.facebookId = socialId;
        } else {
            u.googleId = socialId;
        }
        return loginReply(u, null, created, reward, 200, "Login successful");
    }

    private Reply login(Req r) {
        if (r.f("identity").equals("facebook") || r.f("identity").equals("google")) return socialLogin(r);
        String email = r.f("email").toLowerCase(Locale.ROOT);
        String password = r.f("password");
        if (email.isEmpty() || password.isEmpty()) throw error(400, "Please enter email and password");
        User u = st.byEmail(email);
        if (u == null || u.password == null || !u.password.equals(password)) throw error(400, "Invalid email or password");
        return loginReply(u, null, false, JsonNull.INSTANCE, 200, "Login successful");
    }

    private Reply register(Req r) {
        String firstName = r.f("first_name").isEmpty() ? r.f("name") : r.f("first_name");
        String email = r.f("email").toLowerCase(Locale.ROOT);
        String password = r.f("password");
        if (firstName.isEmpty()) throw error(202, "Please enter your name");
        if (!EMAIL.matcher(email).matches()) throw error(202, "Please enter a valid email address");
        if (password.length() < 6) throw error(202, "Password must be at least 6 characters");
        if (r.rec.body.containsKey("password_confirmation") && !password.equals(r.f("password_confirmation"))) {
            throw error(202, "Passwords do not match");
        }
        if (st.byEmail(email) != null) throw error(202, "This email is already registered");
        User u = st.createUser("email");
        u.firstName = firstName;
        u.lastName = r.f("last_name");
        u.email = email;
        u.password = password;
        u.gender = r.f("gender");
        u.referrerId = r.f("referrer_customer_id");
        JsonElement reward = grantSignupReward(u);
        return loginReply(u, null, true, reward, 201, "Registration successful");
    }

    private Reply forgetPassword(Req r) {
        String email = (r.q("email").isEmpty() ? r.f("email") : r.q("email")).toLowerCase(Locale.ROOT);
        if (!EMAIL.matcher(email).matches()) throw error(400, "Please enter a valid email address");
        if (st.byEmail(email) == null) throw error(404, "No account found with this email");
        return ok(200, "Password reset instructions have been sent to " + email, null);
    }

    private Reply profile(Req r) {
        User u = requireUser(r);
        u.lastVisited = Store.now();
        JsonObject data = new JsonObject();
        data.add("customer", u.toJson());
        data.add("metaids", metaIds(u));
        data.add("coinsxp", coins(u));
        return ok(200, "", data);
    }

    private Reply coinsXp(Req r) {
        return ok(200, "", coins(requireUser(r)));
    }

    private Reply buckets(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement b : st.seed.getAsJsonArray("buckets")) list.add(b);
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(200, "", data);
    }

    private JsonElement grantSignupReward(User u) {
        JsonElement seedReward = st.seed.get("signup_reward");
        if (seedReward == null || !seedReward.isJsonObject()) return JsonNull.INSTANCE;
        JsonObject reward = seedReward.getAsJsonObject().deepCopy();
        JsonObject meta = new JsonObject();
        meta.addProperty("type", "reward");
        meta.addProperty("name", reward.get("title").getAsString());
        meta.addProperty("description", reward.get("description").getAsString());
        st.addLedgerEntry(u, "received", "rewards", reward.get("_id").getAsString(), reward.get("coins").getAsLong(), true,
                meta, Store.now());
        return reward;
    }

    private static JsonObject coins(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("coins", u.coins);
        return o;
    }

    private static JsonObject metaIds(User u) {
        JsonObject m = new JsonObject();
        JsonArray likes = new JsonArray();
        for (String id : u.likeContentIds) likes.add(id);
        JsonArray purchases = new JsonArray();
        for (String id : u.purchaseContentIds) purchases.add(id);
        m.add("like_content_ids", likes);
        m.add("purchase_content_ids", purchases);
        m.addProperty("purchase_stickers", u.purchaseStickers);
        m.addProperty("directline_room_id", u.directlineRoomId);
        return m;
    }

    private Reply loginReply(User u, String token, boolean newUser, JsonElement reward, int statusCode, String message) {
        boolean reLoggedIn = "deactivated".equals(u.status);
        u.status = "active";
        u.lastVisited = Store.now();
        JsonObject data = new JsonObject();
        data.addProperty("token", token == null ? st.issueToken(u) : token);
        data.addProperty("new_user", newUser);
        data.addProperty("re_loggedin", reLoggedIn);
        data.add("customer", u.toJson());
        data.add("metaids", metaIds(u));
        data.add("coinsxp", coins(u));
        data.add("reward", reward);
        return ok(statusCode, message, data);
    }
}
