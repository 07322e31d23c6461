/*
 * Wraps the app's default SharedPreferences for typed reads and writes of the login type,
 * language, segment id, update and feature-shown flags, accepted shoutout terms, and a string of
 * recently purchased package ids. One lazily created instance is reached through getInstance. The
 * constructor takes its context from RazrApplication.getAppContext, so that context must be
 * available first. Writes use apply, which updates the in-memory values at once and saves them to
 * disk asynchronously.
 */
package com.jaltanex.celeb.commonclasses;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jaltanex.celeb.RazrApplication;

public class PPSharedPreference {

    private final static String LANGUAGE_KEY = "language";
    private final static String PREF_SEGMENT_ID_KEY = "segment_id";
    private final static String PREF_ASK_NEWFEATURE="asknewfeature";
    private final static String PREF_SHOUTOUT_NEWFEATURE="shoutoutnewfeature";

    private final static String PREF_SHOUTOUT_TERMS_ACCEPTED="shoutouttermsaccepted";
    private final static String PREF_LOGIN_TYPE_KEY = "login_type";
    private final static String PREF_UPDATE_KEY = "update";
    private final static String PREF_RECENT_PURCHASE_IDS_LIST_KEY = "recent_purchases_id_list";

    public SharedPreferences preferences;


    public static PPSharedPreference instance;

    public PPSharedPreference() {
        preferences = PreferenceManager.getDefaultSharedPreferences(RazrApplication.getAppContext());
    }

    public static PPSharedPreference getInstance() {
        if (instance == null) {
            instance = new PPSharedPreference();
        }
        return instance;
    }

    /**
     * Only this getter reloads the preferences when the field is null; the other methods use the
     * field directly.
     */
    public SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(RazrApplication.getAppContext());
        }
        return preferences;
    }

    public String getLoginType() {
        return preferences.getString(PREF_LOGIN_TYPE_KEY, "");
    }

    public void setLanguage(int language){
        // Stored as an int; no method in this class reads the language back.
        preferences.edit().putInt(LANGUAGE_KEY, language).apply();
    }

    public boolean isUpdate() {
        return preferences.getBoolean(PREF_UPDATE_KEY, false);
    }

    public boolean isShoutoutTermsAccepted() {
        return preferences.getBoolean(PREF_SHOUTOUT_TERMS_ACCEPTED, false);
    }

    public void addRecentPurchaseId(String packageId) {
        String existingPurchaseIDs = preferences.getString(PREF_RECENT_PURCHASE_IDS_LIST_KEY, "");
        // Appends with a leading comma and space, so the stored string begins with a separator. An
        // empty list plus id A becomes ", A", and adding B then gives ", A, B".
        existingPurchaseIDs += (", " +packageId);
        preferences.edit().putString(PREF_RECENT_PURCHASE_IDS_LIST_KEY, existingPurchaseIDs).apply();
    }

    public void setSegmentId(int segmentId) {
        preferences.edit().putInt(PREF_SEGMENT_ID_KEY, segmentId).apply();
    }

    public void setUpdate(boolean isUpdate) {
        preferences.edit().putBoolean(PREF_UPDATE_KEY, isUpdate).apply();
    }

    public void clearRecentPurchaseIds() {
        // Clears by storing an empty string rather than removing the key, so the next
        // addRecentPurchaseId starts again from ", id".
        preferences.edit().putString(PREF_RECENT_PURCHASE_IDS_LIST_KEY, "").apply();
    }

    public void setShoutoutTermsAccepted(boolean isAccepted){
        preferences.edit().putBoolean(PREF_SHOUTOUT_TERMS_ACCEPTED, isAccepted).apply();
    }

    public boolean isAskNewFeature(){
        return preferences.getBoolean(PREF_ASK_NEWFEATURE, false);
    }

    public void markAskNewFeatureShown(){
        // Only ever sets true; nothing in this class resets it, so isAskNewFeature stays true
        // after the first call.
        preferences.edit().putBoolean(PREF_ASK_NEWFEATURE, true).apply();
    }

    public void markShoutoutNewFeatureShown(){
        preferences.edit().putBoolean(PREF_SHOUTOUT_NEWFEATURE, true).apply();
    }
    
    public boolean isShoutoutNewFeature(){
        return preferences.getBoolean(PREF_SHOUTOUT_NEWFEATURE, false);
    }
    
    public int getSegmentId(){
        // Returns -1 when no segment id has been stored.
        return preferences.getInt(PREF_SEGMENT_ID_KEY, -1);
    }

}
