/*
 * Gives each user one in-memory Direct Line room, filled at creation from the user's seeded
 * history or from the welcome messages, and serves its messages paged, with page 1 holding the
 * newest. Sending a text, sticker or photo first spends the message's coin price, which is the
 * configured price or the sticker's coins, and then appends the message. Answers here use
 * camel-case status keys and always go out with HTTP status 200, errors included.
 */
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Direct Line: one room per user, its messages kept oldest first and served newest page first;
 * each message sent is charged to the user's coins.
 */
final class DirectLineRoutes {

    private final Store st;
    private final JsonObject seed;
    private final Map<String, Room> rooms = new HashMap<>();

    private static final class Room {
        final User owner;
        final List<JsonObject> messages = new ArrayList<>();

        Room(User owner) {
            this.owner = owner;
        }
    }

    private DirectLineRoutes(Store st) {
        this.st = st;
        this.seed = st.seed.getAsJsonObject("directline");
    }

    static void register(BackendServer s) {
        DirectLineRoutes d = new DirectLineRoutes(s.store);
        s.route("POST", "directline/createroom", d::createRoom);
        s.route("GET", "directline/messagehistory/{room_id}", d::history);
        s.route("POST", "directline/sendmessage", d::send);
    }

    /** The direct-line answers carry camel-case status keys, as the app's HomeModel reads them. */
    private static Reply reply(int statusCode, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", statusCode);
        o.addProperty("error", false);
        o.addProperty("message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return new Reply(200, o);
    }

    private static Fail error(int statusCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", statusCode);
        o.addProperty("error", true);
        o.addProperty("message", message);
        JsonArray msgs = new JsonArray();
        msgs.add(message);
        o.add("errorMessages", msgs);
        return new Fail(new Reply(200, o));
    }

    private Reply createRoom(Req r) {
        User u = st.requireUser(r);
        if (u.directlineRoomId.isEmpty() || !rooms.containsKey(u.directlineRoomId)) {
            Room room = new Room(u);
            JsonObject history = seed.getAsJsonObject("history");
            JsonArray start = history.has(u.email) ? history.getAsJsonArray(u.email) : seed.getAsJsonArray("welcome");
            for (JsonElement m : start) room.messages.add(m.getAsJsonObject().deepCopy());
            u.directlineRoomId = st.newId();
            rooms.put(u.directlineRoomId, room);
        }
        JsonObject data = new JsonObject();
        data.addProperty("directlineRoomId", u.directlineRoomId);
        return reply(200, "Room ready", data);
    }

    private Reply history(Req r) {
        Room room = rooms.get(r.vars.get("room_id"));
        if (room == null) throw error(404, "Room not found");
        int size = seed.get("page_size").getAsInt();
        int page = Math.max(1, parseInt(r.q("page")));
        int total = room.messages.size();
        int lastPage = Math.max(1, (total + size - 1) / size);
        // page 1 holds the newest messages; each page lists its messages oldest first
        int end = Math.max(0, total - (page - 1) * size);
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, end - size); i < end; i++) list.add(room.messages.get(i));
        JsonObject paginate = new JsonObject();
        paginate.addProperty("lastPage", lastPage);
        paginate.addProperty("total", total);
        JsonObject messageRoom = new JsonObject();
        messageRoom.addProperty("sendMessage", true);
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("paginate", paginate);
        data.add("message_room", messageRoom);
        return reply(200, list.size() == 0 ? "No messages yet" : "", data);
    }

    private Reply send(Req r) {
        User u = st.requireUser(r);
        Room room = rooms.get(r.f("directline_room_id"));
        if (room == null || room.owner != u) throw error(404, "Room not found");
        JsonObject config = st.seed.getAsJsonObject("artistconfig").getAsJsonObject("direct_line");
        String type = r.f("type");
        String message;
        long price = config.get("coins").getAsLong();
        if (type.equals("text")) {
            message = r.f("message");
            if (message.isEmpty()) throw error(400, "Message must not be empty");
            if (message.length() > config.get("message_length").getAsInt()) throw error(400, "Message is too long");
        } else if (type.equals("gift")) {
            JsonObject sticker = sticker(r.f("gift_id"));
            if (sticker == null) throw error(404, "Sticker not found");
            message = sticker.getAsJsonObject("photo").get("thumb").getAsString();
            price = sticker.get("coins").getAsLong();
        } else if (type.equals("photo")) {
            String contentType = r.rec.headers.get("Content-Type");
            if (contentType == null || !contentType.startsWith("multipart/")) throw error(400, "Photo is missing");
            message = "http://127.0.0.1/media/directline/" + st.newId() + ".jpg";
        } else {
            throw error(400, "Unknown message type");
        }
        if (u.coins < price) throw error(402, "Not enough coins");
        st.spend(u, "directline", u.directlineRoomId, price, "directline", "Direct Line " + (type.equals("text") ? "message" : type), "Message to the artist");
        JsonObject chat = new JsonObject();
        chat.addProperty("_id", st.newId());
        chat.addProperty("message", message);
        chat.addProperty("message_by", "customer");
        chat.addProperty("type", type);
        chat.addProperty("read", "false");
        chat.addProperty("system", "false");
        chat.addProperty("picture", u.picture);
        chat.addProperty("name", u.firstName);
        chat.addProperty("date", Store.now());
        room.messages.add(chat);
        JsonObject data = new JsonObject();
        data.add("chat_message", chat);
        data.addProperty("send_message", true);
        return reply(200, "Message sent", data);
    }

    /** Stickers are the ones the gifts list serves. */
    private JsonObject sticker(String id) {
        JsonObject catalog = st.seed.getAsJsonObject("comment_stickers");
        if (catalog == null) return null;
        for (JsonElement el : catalog.getAsJsonArray("list")) {
            if (el.getAsJsonObject().get("_id").getAsString().equals(id)) return el.getAsJsonObject();
        }
        return null;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
