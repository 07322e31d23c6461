// Stand-in for Play's in-app billing service (API 3): getBuyIntent answers with what the purchase screen returns; purchases answer unpaid (RESPONSE_CODE 1, user canceled) unless the test hook setTestOutcomePaid(true) was called.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IInAppBillingService {
    private static volatile boolean paid;
    private static final Map<String, String> owned = Collections.synchronizedMap(new HashMap<String, String>());

    public static void setTestOutcomePaid(boolean outcomePaid) {
        paid = outcomePaid;
    }

    /**
     * apiVersion and type are ignored here, and only the static paid flag decides the outcome,
     * whereas Play's service answers unsupported versions or item types with an error code.
     */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (!paid) {
            answer.putInt("RESPONSE_CODE", 1);
            return answer;
        }
        if (owned.containsValue(sku)) {
            answer.putInt("RESPONSE_CODE", 7);
            return answer;
        }
        String token = UUID.randomUUID().toString();
        JSONObject data = new JSONObject();
        try {
            data.put("orderId", "GPA." + Math.abs(token.hashCode()));
            data.put("packageName", packageName);
            data.put("productId", sku);
            data.put("purchaseTime", System.currentTimeMillis());
            data.put("purchaseState", 0);
            data.put("developerPayload", developerPayload);
            data.put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(token, sku);
        answer.putInt("RESPONSE_CODE", 0);
        answer.putString("INAPP_PURCHASE_DATA", data.toString());
        answer.putString("INAPP_DATA_SIGNATURE", "");
        return answer;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }
}
