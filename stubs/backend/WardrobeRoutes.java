/*
 * Serves the seed's product catalogue, optionally filtered by type, and keeps each user's
 * purchases as in-memory orders with the newest first. A purchase checks stock, the delivery name,
 * mobile and email, and the coin balance, then charges through Store.spend and returns the balance
 * before and after. Both lists are paged with the seed's page_size, and a missing or non-numeric
 * page falls back to 1.
 */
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
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static backend.BackendServer.error;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

/**
 * Wardrobe: the store's products from the seed; purchases charge the user's coins and become that
 * user's orders, newest first. The bucket's header content is served with the other contents.
 */
final class WardrobeRoutes {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern MOBILE = Pattern.compile("^\\+?\\d{7,19}$");

    private final Store st;
    private final JsonObject seed;
    private final Map<User, List<JsonObject>> orders = new HashMap<>();

    private WardrobeRoutes(Store st) {
        this.st = st;
        this.seed = st.seed.getAsJsonObject("wardrobe");
    }

    static void register(BackendServer s) {
        WardrobeRoutes w = new WardrobeRoutes(s.store);
        s.route("GET", "products/lists", w::products);
        s.route("POST", "products/store/purchase", w::purchase);
        s.route("GET", "products/store/orders", w::orders);
    }

    private Reply products(Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement el : seed.getAsJsonArray("products")) {
            JsonObject p = el.getAsJsonObject();
            if (r.q("type").isEmpty() || p.get("type").getAsString().equals(r.q("type"))) found.add(p);
        }
        return ok(200, "", page(found, r.q("page")));
    }

    private Reply purchase(Req r) {
        User u = st.requireUser(r);
        JsonObject product = null;
        for (JsonElement el : seed.getAsJsonArray("products")) {
            if (el.getAsJsonObject().get("_id").getAsString().equals(r.f("product_id"))) product = el.getAsJsonObject();
        }
        if (product == null) throw error(404, "Product not found");
        if ("yes".equals(product.get("outofstock").getAsString())) throw error(400, "This item is sold out");
        if (r.f("delivery_name").isEmpty()) throw error(400, "Please enter the delivery name");
        if (!MOBILE.matcher(r.f("delivery_mobile")).matches()) throw error(400, "Please enter a valid mobile number");
        if (!EMAIL.matcher(r.f("delivery_email")).matches()) throw error(400, "Please enter a valid email address");
        long price = Long.parseLong(product.get("coins").getAsString());
        if (u.coins < price) throw error(402, "Not enough coins");
        long before = u.coins;
        st.spend(u, "products", product.get("_id").getAsString(), price, "product", product.get("name").getAsString(), "Wardrobe purchase");

        JsonObject delivery = new JsonObject();
        delivery.addProperty("delivery_status", "Order placed");
        JsonObject item = new JsonObject();
        item.addProperty("name", product.get("name").getAsString());
        item.add("media", product.get("media"));
        JsonObject order = new JsonObject();
        order.addProperty("_id", st.newId());
        order.addProperty("entity_id", product.get("_id").getAsString());
        order.addProperty("coins", product.get("coins").getAsString());
        order.addProperty("coins_before_txn", String.valueOf(before));
        order.addProperty("coins_after_txn", String.valueOf(u.coins));
        order.addProperty("created_at", Store.now());
        order.addProperty("type", "store");
        order.addProperty("delivery_name", r.f("delivery_name"));
        order.addProperty("delivery_mobile", r.f("delivery_mobile"));
        order.addProperty("delivery_email", r.f("delivery_email"));
        for (String key : new String[]{"delivery_address", "delivery_pincode", "address_type", "is_gift"}) {
            order.addProperty(key, r.f(key));
        }
        order.addProperty("ip", r.f("ip"));
        order.add("product", item);
        order.add("delivery_info", delivery);
        orders.computeIfAbsent(u, k -> new ArrayList<>()).add(0, order);

        JsonObject purchase = new JsonObject();
        for (String key : new String[]{"_id", "entity_id", "coins", "coins_before_txn", "coins_after_txn", "created_at"}) {
            purchase.add(key, order.get(key));
        }
        purchase.addProperty("entity", "products");
        purchase.addProperty("status", "success");
        purchase.add("delivery_info", delivery);
        JsonObject data = new JsonObject();
        data.add("purchase", purchase);
        return ok(200, "Order placed", data);
    }

    private Reply orders(Req r) {
        User u = st.requireUser(r);
        List<JsonObject> mine = orders.getOrDefault(u, new ArrayList<>());
        return ok(200, "", page(mine, r.q("page")));
    }

    private JsonObject page(List<JsonObject> all, String pageParam) {
        int size = seed.get("page_size").getAsInt();
        int page = Math.max(1, toInt(pageParam, 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(all.get(i));
        JsonObject paginate = new JsonObject();
        paginate.addProperty("last_page", Math.max(1, (all.size() + size - 1) / size));
        paginate.addProperty("total", all.size());
        JsonObject data = new JsonObject();
        data.add("lists", list);
        data.add("paginate_data", paginate);
        return data;
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
