// Stand-in for MoEngage's MoEHelper: keeps tracked events and user attributes in memory for this process; a(ctx) = getInstance, a(name, payload) = trackEvent, a(key, value) = setUserAttribute, a/b/c/d/e/f/g(String) = setEmail/FirstName/FullName/Gender/LastName/Number/UniqueId, k() = logoutUser.
package com.moe.pushlibrary;

import android.content.Context;
import android.util.Pair;

import com.moengage.core.Properties;
import com.moengage.core.model.AppStatus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoEHelper {
    private static final MoEHelper INSTANCE = new MoEHelper();
    private final List<Pair<String, JSONObject>> events = new ArrayList<>();
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    private MoEHelper() {
    }

    public static MoEHelper a(Context context) {
        return INSTANCE;
    }

    public synchronized MoEHelper a(String eventName, JSONObject attributes) {
        events.add(Pair.create(eventName, attributes == null ? new JSONObject() : attributes));
        return this;
    }

    public MoEHelper a(String eventName, Properties properties) {
        return a(eventName, properties == null ? null : properties.getPayload());
    }

    public MoEHelper a(AppStatus status) {
        return a(status.name(), new JSONObject());
    }

    private synchronized MoEHelper attr(String key, Object value) {
        attributes.put(key, value);
        return this;
    }

    public MoEHelper a(String key, String value) {
        return attr(key, value);
    }

    public MoEHelper a(String key, boolean value) {
        return attr(key, value);
    }

    public MoEHelper a(String key, int value) {
        return attr(key, value);
    }

    public MoEHelper a(String key, long value) {
        return attr(key, value);
    }

    public MoEHelper a(String key, double value) {
        return attr(key, value);
    }

    public MoEHelper a(String key, float value) {
        return attr(key, value);
    }

    public MoEHelper a(String key, Date value) {
        return attr(key, value);
    }

    public MoEHelper a(String email) {
        return attr("USER_ATTRIBUTE_USER_EMAIL", email);
    }

    public MoEHelper b(String firstName) {
        return attr("USER_ATTRIBUTE_USER_FIRST_NAME", firstName);
    }

    public MoEHelper c(String fullName) {
        return attr("USER_ATTRIBUTE_USER_NAME", fullName);
    }

    public MoEHelper d(String gender) {
        return attr("USER_ATTRIBUTE_USER_GENDER", gender);
    }

    public MoEHelper e(String lastName) {
        return attr("USER_ATTRIBUTE_USER_LAST_NAME", lastName);
    }

    public MoEHelper f(String number) {
        return attr("USER_ATTRIBUTE_USER_MOBILE", number);
    }

    public MoEHelper g(String uniqueId) {
        return attr("USER_ATTRIBUTE_UNIQUE_ID", uniqueId);
    }

    public synchronized void k() {
        events.clear();
        attributes.clear();
    }

    public synchronized List<Pair<String, JSONObject>> getTrackedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized Map<String, Object> getUserAttributes() {
        return new LinkedHashMap<>(attributes);
    }
}
