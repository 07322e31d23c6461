// Stand-in for MoEngage's PayloadBuilder: b = putAttrString/putAttrLong, a = putAttrDate (epoch milliseconds)/putAttrInt/putAttrDouble, a() = build.
package com.moe.pushlibrary;

import com.moengage.core.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class PayloadBuilder {
    private final JSONObject payload = new JSONObject();

    private PayloadBuilder put(String key, Object value) {
        try {
            payload.put(key, value);
        } catch (JSONException e) {
            Logger.debug("PayloadBuilder put() : " + e.getMessage());
        }
        return this;
    }

    public PayloadBuilder b(String key, String value) {
        return put(key, value);
    }

    public PayloadBuilder b(String key, long value) {
        return put(key, value);
    }

    public PayloadBuilder a(String key, Date value) {
        return put(key, value == null ? null : value.getTime());
    }

    public PayloadBuilder a(String key, int value) {
        return put(key, value);
    }

    public PayloadBuilder a(String key, double value) {
        return put(key, value);
    }

    public JSONObject a() {
        try {
            return new JSONObject(payload.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
