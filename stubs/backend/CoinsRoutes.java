/*
 * Serves the coin-pack catalogue from seed data, pages a user's wallet ledger newest first, and
 * credits packs through two capture paths whose state is held in memory. A Paytm order must first
 * get a checksum, which records it by ORDER_ID with its customer and amount; it can then be
 * captured once. A Google Play capture credits each new purchase token once and reports any
 * repeated token as not valid. At start, seeded ledger entries are replayed from a balance worked
 * back from the user's seeded coins.
 */
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static backend.BackendServer.error;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

/**
 * Coin packs, the wallet ledger, and buying packs through Paytm (checksum, then capture) or Google
 * Play (capture of the purchase token).
 */
final class CoinsRoutes {

    private static final int PER_PAGE = 10;
    private static final String CHECKSUM_KEY = "local-merchant-key";

    /** A Paytm order the checksum was made for; captured at most once. */
    private static final class PaytmOrder {
        String customerId;
        String amount;
        boolean captured;
    }

    private final Store st;
    private final Map<String, PaytmOrder> paytmOrders = new HashMap<>();
    private final Set<String> playTokens = new HashSet<>();

    private CoinsRoutes(Store st) {
        this.st = st;
    }

    static void register(BackendServer s) {
        CoinsRoutes c = new CoinsRoutes(s.store);
        c.seedLedgers();
        s.route("GET", "packages/lists", c::packages);
        s.route("GET", "customers/passbook", c::passbook);
        s.route("POST", "paytm/generatechecksum/prod", c::paytmChecksum);
        s.route("POST", "customers/passbook/capturepaytmorder", c::capturePaytm);
        s.route("POST", "customers/passbook/captureandroidorder/v2", c::captureAndroid);
    }

    /** Seeded entries are oldest first; their balances are worked back from the user's balance. */
    private void seedLedgers() {
        if (!st.seed.has("coins_ledger")) return;
        for (Map.Entry<String, JsonElement> byUser : st.seed.getAsJsonObject("coins_ledger").entrySet()) {
            User u = st.byEmail(byUser.getKey());
            if (u == null) continue;
            long balance = u.coins;
            for (JsonElement el : byUser.getValue().getAsJsonArray()) {
                JsonObject e = el.getAsJsonObject();
                if (!e.has("applied") || e.get("applied").getAsBoolean()) {
                    long coins = e.get("coins").getAsLong();
                    balance -= "paid".equals(e.get("txn_type").getAsString()) ? -coins : coins;
                }
            }
            u.coins = balance;
            for (JsonElement el : byUser.getValue().getAsJsonArray()) {
                JsonObject e = el.getAsJsonObject();
                st.addLedgerEntry(u, e.get("txn_type").getAsString(), e.get("entity").getAsString(),
                        e.get("entity_id").getAsString(), e.get("coins").getAsLong(),
                        !e.has("applied") || e.get("applied").getAsBoolean(), e.getAsJsonObject("meta_info"),
                        e.get("created_at").getAsString());
            }
        }
    }

    private JsonObject pack(String id) {
        for (JsonElement p : st.seed.getAsJsonArray("coin_packages")) {
            if (p.getAsJsonObject().get("_id").getAsString().equals(id)) return p.getAsJsonObject();
        }
        throw error(404, "No such coin pack");
    }

    private Reply packages(Req r) {
        if (r.q("artist_id").isEmpty()) throw error(400, "artist_id is required");
        JsonObject data = new JsonObject();
        data.add("list", st.seed.getAsJsonArray("coin_packages").deepCopy());
        return ok(200, "", data);
    }

    private Reply passbook(Req r) {
        User u = st.requireUser(r);
        String type = r.q("txn_type");
        int page;
        try {
            page = Math.max(1, Integer.parseInt(r.q("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JsonArray matching = new JsonArray();
        List<JsonObject> entries = st.ledgers.getOrDefault(u.id, java.util.Collections.<JsonObject>emptyList());
        for (int i = entries.size() - 1; i >= 0; i--) {
            JsonObject e = entries.get(i);
            if (type.isEmpty() || type.equalsIgnoreCase("all") || type.equals(e.get("txn_type").getAsString())) matching.add(e);
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(matching.size(), page * PER_PAGE); i++) list.add(matching.get(i));
        int pages = Math.max(1, (matching.size() + PER_PAGE - 1) / PER_PAGE);
        JsonObject paginate = new JsonObject();
        paginate.addProperty("total", pages);
        paginate.addProperty("last_page", pages);
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("paginate_data", paginate);
        return ok(200, "", data);
    }

    /** The hash covers every posted field in key order together with the merchant key. */
    private static String checksum(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> f : new TreeMap<>(fields).entrySet()) text.append(f.getValue()).append('|');
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.append(CHECKSUM_KEY).toString().getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BigDecimal amount(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    private Reply paytmChecksum(Req r) {
        if (r.rec.headers.get("ApiKey") == null) throw error(401, "ApiKey is required");
        for (String field : new String[]{"MID", "ORDER_ID", "CUST_ID", "TXN_AMOUNT", "CHANNEL_ID", "WEBSITE", "CALLBACK_URL"}) {
            if (r.f(field).isEmpty()) throw error(400, field + " is required");
        }
        BigDecimal amount = amount(r.f("TXN_AMOUNT"));
        if (amount == null || amount.signum() <= 0) throw error(400, "Invalid TXN_AMOUNT");
        if (paytmOrders.containsKey(r.f("ORDER_ID"))) throw error(400, "ORDER_ID already used");
        PaytmOrder order = new PaytmOrder();
        order.customerId = r.f("CUST_ID");
        order.amount = r.f("TXN_AMOUNT");
        paytmOrders.put(r.f("ORDER_ID"), order);
        JsonObject data = new JsonObject();
        data.addProperty("CHECKSUMHASH", checksum(r.rec.body));
        data.addProperty("ORDER_ID", r.f("ORDER_ID"));
        return ok(200, "", data);
    }

    private static JsonObject packMeta(JsonObject pack, String vendor, String vendorTxnId, String price, String currency) {
        JsonObject meta = new JsonObject();
        meta.addProperty("type", "packages");
        meta.addProperty("name", pack.get("coins").getAsString() + " coins");
        meta.addProperty("description", "Coin pack bought with " + vendor);
        meta.addProperty("vendor", vendor);
        meta.addProperty("vendor_txn_id", vendorTxnId);
        meta.addProperty("transaction_price", price);
        meta.addProperty("currency_code", currency);
        return meta;
    }

    private static Reply orderStatus(boolean valid) {
        JsonObject data = new JsonObject();
        data.addProperty("valid_transaction", valid ? 1 : 0);
        return ok(200, valid ? "Coins added to your wallet" : "Transaction not completed", data);
    }

    /**
     * A reported failure is kept in the ledger as "failed", without coins. A payment is credited once, for the
     * order the checksum was made for, by its customer, at the pack's price.
     */
    private Reply capturePaytm(Req r) {
        User u = st.requireUser(r);
        JsonObject pack = pack(r.f("package_id"));
        PaytmOrder order = paytmOrders.get(r.f("ORDER_ID"));
        if (order == null || !order.customerId.equals(u.id)) throw error(400, "Unknown order");
        if (order.captured) throw error(400, "Order already captured");
        order.captured = true;
        boolean failed = r.rec.body.containsKey("failed_payload");
        BigDecimal paid = amount(failed ? order.amount : r.f("transaction_price"));
        boolean valid = !failed && !r.f("vendor_order_id").isEmpty() && paid != null
                && paid.compareTo(amount(order.amount)) == 0 && paid.compareTo(amount(pack.get("price").getAsString())) == 0;
        st.addLedgerEntry(u, valid ? "added" : "failed", "packages", r.f("package_id"), pack.get("coins").getAsLong(), valid,
                packMeta(pack, "paytm", r.f("vendor_order_id"), order.amount, "INR"), Store.now());
        return orderStatus(valid);
    }

    private Reply captureAndroid(Req r) {
        User u = st.requireUser(r);
        JsonObject pack = pack(r.f("package_id"));
        String token = r.f("purchase_token");
        if (token.isEmpty() || r.f("vendor_order_id").isEmpty()) throw error(400, "purchase_token and vendor_order_id are required");
        boolean valid = playTokens.add(token);
        if (valid) {
            st.addLedgerEntry(u, "added", "packages", r.f("package_id"), pack.get("coins").getAsLong(), true,
                    packMeta(pack, "google", r.f("vendor_order_id"), pack.get("price").getAsString(), "INR"), Store.now());
        }
        return orderStatus(valid);
    }
}
