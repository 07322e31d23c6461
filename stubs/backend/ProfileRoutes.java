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
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import static backend.BackendServer.error;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

/** Profile edits and password change, the fans' leaderboard, help-and-support tickets and questions to the artist. */
final class ProfileRoutes {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern MOBILE = Pattern.compile("^\\+?\\d{7,15}$");
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)\\S{6,20}$");
    private static final int PAGE_SIZE = 10;

    private static final class Question {
        String id;
        String artistId;
        String comment;
        JsonObject user;
        long createdAt;
    }

    private final Store st;
    private final List<Question> questions = new ArrayList<>();
    private final List<Map<String, String>> tickets = new ArrayList<>();

    private ProfileRoutes(Store st) {
        this.st = st;
        if (!st.seed.has("profile_questions")) return;
        for (JsonElement el : st.seed.getAsJsonArray("profile_questions")) {
            JsonObject s = el.getAsJsonObject();
            Question q = new Question();
            q.id = s.get("_id").getAsString();
            q.artistId = s.get("artist_id").getAsString();
            q.comment = s.get("comment").getAsString();
            q.user = s.getAsJsonObject("user");
            try {
                q.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(s.get("created_at").getAsString()).getTime();
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
            questions.add(q);
        }
    }

    static void register(BackendServer s) {
        ProfileRoutes c = new ProfileRoutes(s.store);
        s.route("POST", "customers/updateprofile", c::updateProfile);
        s.route("POST", "customers/changepassword", c::changePassword);
        s.route("GET", "artists/leaderboards/{leaderboards}", c::leaderboard);
        s.route("GET", "getconfigdata", c::captureConfig);
        s.route("POST", "captures", c::capture);
        s.route("GET", "customers/asktoartist/{artist_id}", c::questions);
        s.route("POST", "customers/asktoartist", c::ask);
    }

    private Reply updateProfile(Req r) {
        User u = st.requireUser(r);
        String firstName = r.f("first_name");
        String mobile = r.f("mobile");
        String gender = r.f("gender").toLowerCase(Locale.ROOT);
        if (firstName.isEmpty()) throw error(400, "Please enter your first name");
        if (!mobile.isEmpty() && !MOBILE.matcher(mobile).matches()) throw error(400, "Please enter a valid mobile number");
        User holder = st.byMobile(mobile);
        if (holder != null && holder != u) throw error(400, "This mobile is already linked to another account");
        if (!gender.isEmpty() && !gender.equals("male") && !gender.equals("female")) throw error(400, "Invalid gender");
        if (!mobile.equals(u.mobile)) u.mobileVerified = false;
        u.firstName = firstName;
        u.lastName = r.f("last_name");
        u.mobile = mobile;
        u.gender = gender;
        if (!r.f("photo").isEmpty()) u.picture = "http://127.0.0.1/media/customers/" + u.id + "/" + r.f("photo");
        JsonObject data = new JsonObject();
        data.add("customer", u.toJson());
        return ok(200, "Profile updated", data);
    }

    private Reply changePassword(Req r) {
        User u = st.requireUser(r);
        if (!r.q("email").equalsIgnoreCase(u.email)) throw error(400, "The email does not match this account");
        if (u.password == null) throw error(400, "This account signs in without a password");
        if (!u.password.equals(r.q("old_password"))) throw error(400, "Your current password is incorrect");
        String next = r.q("new_password");
        if (!PASSWORD.matcher(next).matches()) throw error(400, "The new password is not valid");
        if (next.equals(u.password)) throw error(400, "The new password must differ from the current one");
        u.password = next;
        return ok(200, "Your password has been changed", null);
    }

    private Reply leaderboard(Req r) {
        List<JsonObject> fans = new ArrayList<>();
        if (st.seed.has("profile_fans")) {
            for (JsonElement el : st.seed.getAsJsonArray("profile_fans")) fans.add(el.getAsJsonObject());
        }
        JsonObject month = null;
        for (JsonObject f : fans) {
            if (month == null || f.get("month_points").getAsLong() > month.get("month_points").getAsLong()) month = f;
        }
        fans.sort(Comparator.comparingLong((JsonObject f) -> f.get("points").getAsLong()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject f : fans) list.add(fan(f));
        JsonObject data = new JsonObject();
        data.add("fan_of_the_month", month == null ? null : fan(month));
        data.add("leader_board_users", list);
        return ok(200, "", data);
    }

    private static JsonObject fan(JsonObject f) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"first_name", "last_name", "identity", "picture"}) o.add(key, f.get(key));
        JsonObject badge = new JsonObject();
        badge.add("icon", f.get("badge"));
        o.add("badge", badge);
        return o;
    }

    private Reply captureConfig(Req r) {
        JsonObject data = new JsonObject();
        data.add("capture_types", st.seed.get("profile_capture_types"));
        return ok(200, "", data);
    }

    private Reply capture(Req r) {
        String type = r.f("capture_type");
        if (!st.seed.getAsJsonObject("profile_capture_types").has(type)) throw error(400, "Please select a subject");
        if (r.f("name").isEmpty()) throw error(400, "Please enter your name");
        if (!EMAIL.matcher(r.f("email")).matches()) throw error(400, "Please enter a valid email address");
        if (r.f("description").isEmpty()) throw error(400, "Please describe your query");
        if (type.equals("transaction") && r.f("order_id").isEmpty() && r.f("vendor_order_id").isEmpty()) {
            throw error(400, "Please enter the transaction id");
        }
        tickets.add(r.rec.body);
        return ok(200, "Thank you, your query is registered as ticket #" + tickets.size() + ". We will write to you soon.", null);
    }

    private Reply questions(Req r) {
        int page;
        try {
            page = r.q("page").isEmpty() ? 1 : Integer.parseInt(r.q("page"));
        } catch (NumberFormatException e) {
            throw error(400, "Invalid page");
        }
        if (page < 1) throw error(400, "Invalid page");
        List<Question> mine = new ArrayList<>();
        for (Question q : questions) if (q.artistId.equals(r.vars.get("artist_id"))) mine.add(q);
        mine.sort(Comparator.comparingLong((Question q) -> q.createdAt).reversed());
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) list.add(toJson(mine.get(i)));
        JsonObject paginate = new JsonObject();
        paginate.addProperty("last_page", Math.max(1, (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        paginate.addProperty("total", mine.size());
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("paginate_data", paginate);
        return ok(200, "", data);
    }

    private Reply ask(Req r) {
        User u = st.requireUser(r);
        String comment = r.f("comment");
        if (r.f("artist_id").isEmpty()) throw error(400, "artist_id is required");
        if (comment.isEmpty()) throw error(400, "Please enter your question");
        if (comment.length() > 500) throw error(400, "Please keep your question under 500 characters");
        Question q = new Question();
        q.id = st.newId();
        q.artistId = r.f("artist_id");
        q.comment = comment;
        q.user = new JsonObject();
        q.user.addProperty("email", u.email);
        q.user.addProperty("first_name", u.firstName);
        q.user.addProperty("last_name", u.lastName);
        q.user.addProperty("gender", u.gender);
        q.user.addProperty("picture", u.picture);
        q.createdAt = System.currentTimeMillis();
        questions.add(q);
        JsonArray list = new JsonArray();
        list.add(toJson(q));
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(200, "Your question has been sent", data);
    }

    private static JsonObject toJson(Question q) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", q.id);
        o.addProperty("comment", q.comment);
        o.addProperty("type", "text");
        o.addProperty("customer_name", (q.user.get("first_name").getAsString() + " " + q.user.get("last_name").getAsString()).trim());
        o.addProperty("date_diff_for_human", CommentsRoutes.age(System.currentTimeMillis() - q.createdAt));
        o.add("user", q.user);
        return o;
    }
}
