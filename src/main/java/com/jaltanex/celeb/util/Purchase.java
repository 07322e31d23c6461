/*
 * Parses one purchase record from its JSON text into plain fields, paired with the item type the
 * caller supplies; the getters return those fields unchanged.
 */
package com.jaltanex.celeb.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Play's billing service reports it.
 */
public class Purchase {
    public String itemType;
    public String orderId;
    public String sku;
    public String token;

    /**
     * orderId and productId become empty strings when absent, but a missing purchaseToken throws
     * JSONException, as does malformed JSON, so no Purchase is built without a token.
     */
    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        JSONObject info = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        orderId = info.optString("orderId");
        sku = info.optString("productId");
        token = info.getString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
