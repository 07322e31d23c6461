// Stand-in for MoEngage's MoEHelper: keeps tracked events and user attributes in memory for this process (trackEvent, setAppStatus, setUserAttribute, the setEmail/FirstName/FullName/Gender/LastName/Number/UniqueId shortcuts); logoutUser() clears both.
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

    /**
     * The context is ignored here; the MoEngage SDK uses it to set itself up.
     */
    public static MoEHelper getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized MoEHelper trackEvent(String eventName, JSONObject attributes) {
        events.add(Pair.create(eventName, attributes == null ? new JSONObject() : attributes));
        return this;
    }

    public MoEHelper trackEvent(String eventName, Properties properties) {
        return trackEvent(eventName, properties == null ? null : properties.getPayload());
    }

    public MoEHelper setAppStatus(AppStatus status) {
        return trackEvent(status.name(), new JSONObject());
    }

    private synchronized MoEHelper attr(String key, Object value) {
        attributes.put(key, value);
        return this;
    }

    public MoEHelper setUserAttribute(String key, String value) {
        return attr(key, value);
    }

    public MoEHelper setUserAttribute(String key, boolean value) {
        return attr(key, value);
    }

    public MoEHelper setUserAttribute(String key, int value) {
        return attr(key, value);
    }

    public MoEHelper setUserAttribute(String key, long value) {
        return attr(key, value);
    }

    public MoEHelper setUserAttribute(String key, double value) {
        return attr(key, value);
    }

    public MoEHelper setUserAttribute(String key, float value) {
        return attr(key, value);
    }

    public MoEHelper setUserAttribute(String key, Date value) {
        return attr(key, value);
    }

    public MoEHelper setEmail(String email) {
        return attr("USER_ATTRIBUTE_USER_EMAIL", email);
    }

    public MoEHelper setFirstName(String firstName) {
        return attr("USER_ATTRIBUTE_USER_FIRST_NAME", firstName);
    }

    public MoEHelper setFullName(String fullName) {
        return attr("USER_ATTRIBUTE_USER_NAME", fullName);
    }

    public MoEHelper setGender(String gender) {
        return attr("USER_ATTRIBUTE_USER_GENDER", gender);
    }

    public MoEHelper setLastName(String lastName) {
        return attr("USER_ATTRIBUTE_USER_LAST_NAME", lastName);
    }

    public MoEHelper setNumber(String number) {
        return attr("USER_ATTRIBUTE_USER_MOBILE", number);
    }

    public MoEHelper setUniqueId(String uniqueId) {
        return attr("USER_ATTRIBUTE_UNIQUE_ID", uniqueId);
    }

    public synchronized void logoutUser() {
        events.clear();
        attributes.clear();
    }

    /**
     * Exists only in this stub: a copy of the tracked events, in call order.
     */
    public synchronized List<Pair<String, JSONObject>> getTrackedEvents() {
        return new ArrayList<>(events);
    }

    /**
     * Exists only in this stub: a copy of the attributes, in the order keys were first set.
     */
    public synchronized Map<String, Object> getUserAttributes() {
        return new LinkedHashMap<>(attributes);
    }
}
