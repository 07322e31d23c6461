// Stand-in for MoEngage's Properties: event attributes added with addAttribute(key, value) (dates are kept as epoch milliseconds).
package com.moengage.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class Properties {
    private final JSONObject payload = new JSONObject();

    public Properties addAttribute(String key, Object value) {
        try {
            payload.put(key, value instanceof Date ? ((Date) value).getTime() : JSONObject.wrap(value));
        } catch (JSONException e) {
            Logger.debug("Properties a() : " + e.getMessage());
        }
        return this;
    }

    public JSONObject getPayload() {
        try {
            return new JSONObject(payload.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
