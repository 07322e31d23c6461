// Stand-in for MoEngage's PayloadBuilder: putAttrString/Long/Date (epoch milliseconds)/Int/Double, then build().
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

    public PayloadBuilder putAttrString(String key, String value) {
        return put(key, value);
    }

    public PayloadBuilder putAttrLong(String key, long value) {
        return put(key, value);
    }

    public PayloadBuilder putAttrDate(String key, Date value) {
        return put(key, value == null ? null : value.getTime());
    }

    public PayloadBuilder putAttrInt(String key, int value) {
        return put(key, value);
    }

    public PayloadBuilder putAttrDouble(String key, double value) {
        return put(key, value);
    }

    public JSONObject build() {
        try {
            return new JSONObject(payload.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
