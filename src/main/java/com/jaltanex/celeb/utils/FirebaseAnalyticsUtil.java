/*
 * Sends standard Firebase Analytics events for login, sign-up, share, tutorial begin and end, and
 * virtual-currency spend. Every method logs through the FirebaseAnalytics instance held in a
 * static field on the application class, so that field must be set before any call or the call
 * throws. Each event is logged at once with a freshly built Bundle of its parameters, or with no
 * parameters at all for the two tutorial events.
 */
package com.jaltanex.celeb.utils;

import android.os.Bundle;

import com.jaltanex.celeb.RazrApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsUtil {

    public static void logLogin(String loginType) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, loginType);
        RazrApplication.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    public static void logSignUp(String signUpType) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, signUpType);
        RazrApplication.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    public static void logShare(String itemId, String itemType) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, itemType);
        RazrApplication.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }

    public static void logTutorialComplete() {
        RazrApplication.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
    }

    public static void logTutorialBegin() {
        RazrApplication.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, null);
    }

    /**
     * The currency name is fixed, so every spend event reports the same currency. The value is
     * unboxed for putLong, so a null value throws before anything is logged.
     */
    public static void logSpendVirtualCurrency(String itemName, Long value) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "arms");
        bundle.putLong(FirebaseAnalytics.Param.VALUE, value);

        RazrApplication.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, bundle);
    }
}
