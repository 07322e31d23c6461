/*
 * Holds process-wide, mutable static state shared across the app: preference handles, many
 * generically named string and flag fields, payment settings, a table of emoji code points, a list
 * of report reasons, and pending deep-link and notification data. Nothing here synchronizes
 * access. Any class reading or writing these fields sees whatever value was last assigned in this
 * process, and every field returns to its initializer when the process restarts. The nested
 * classes have no members and serve only as names.
 */
package com.jaltanex.celeb.commonclasses;

import android.content.SharedPreferences;

public class Appconstants {
    /**
     * Both handles start null; some other code must assign them before any reader here uses them.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor preferencesEditor;

    public static String stringValueD = "";
    public static String stringValueE = "NA";
    public static String stringValueF = "NA";
    public static String stringValueG = "";
    public static String stringValueH = "";
    public static boolean flagJ = false;
    public static Boolean boxedFlag = false;
    public static String stringValueK = "";
    public static String stringValueL = "";
    public static String stringValueM = "";
    public static String stringValueN = "";
    public static String stringValueO = "";
    public static String stringValueP = "";
    public static String stringValueQ = "";
    public static String stringValueR = "";
    public static String stringValueS = "";
    public static String stringValueT = "";
    public static String stringValueU = "";
    public static String stringValueV = "";
    public static int segmentIdH;
    public static int segmentIdI;
    /**
     * Starts at -1, which lies outside every valid array index.
     */
    public static int defaultIndex = -1;
    public static String stringValueX = "";

    public static String googleApiKey ="YOUR_GOOGLE_API_KEY";
    public static String paytmMerchantId = "YOUR_PAYTM_MERCHANT_ID";
    public static String paytmIndustryType = "YOUR_PAYTM_INDUSTRY_TYPE";
    public static String paytmMerchantKey = "Retail109";
    public static String paytmChannelId = "WAP";
    /**
     * The callback URL ends with "ORDER_ID=", so callers append the order id to form the full URL.
     */
    public static String paytmCallbackUrl = "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=";

    /**
     * Every entry is a code point above U+FFFF. Turning one into text therefore needs two UTF-16
     * chars, for example via Character.toChars, not a plain char cast.
     */
    public static int[] emojiCodePoints = {0x1F60A,0x1F60D,0x1F600,0x1F914,0x1F602,0x1F60E,0x1F618,0x1F61A,0x1F61C,0x1F924,0x1F920,0x1F92D,0x1F913,0x1F608,0x1F648,0x1F469,0x1F48F};
    /**
     * Any code that picks a reason by index depends on this order; the last entry is the catch-all
     * choice.
     */
    public static String[] reportReasons = {"Nudity","Violence","Harassment","Suicide or self-injury","Spam","Unauthorised sales","Hate speech","Something else"};

    /**
     * Pending deep link state from pushes and links; "NA" means none.
     */
    public static String deepLink = "NA";
    /**
     * Uses "NA" as its empty marker, like deepLink. The deepLinkType, deepLinkContentId and
     * deepLinkCode fields below start as empty strings instead, so each check must match that
     * field's own sentinel.
     */
    public static String contentId = "NA";
    public static boolean isLive = false;
    public static String deepLinkType = "";
    public static String deepLinkContentId = "";
    public static String deepLinkCode = "";
    public static String notificationId = "NA";
    public static String pendingNotificationId = "NA";
    public static String notificationData = "";
    public static String greetingVideoName = "";
    public static String greetingVideoUrl = "";
    public static String greetingThumbnailUrl = "";
    /**
     * Left null until assigned, unlike the string fields around it, which start as "" or "NA".
     */
    public static String fcmToken;
    public static String segmentId = "";
    public static boolean stickersEnabled = true;

    public static boolean flagF = false;
    public static boolean flagG = true;

    public static class LOGIN {
    }

    public static class URL {
    }

    public static class MOENGAGE_STATUS {
    }


    public static class SHOUTOUTS_REQUEST_STATUS {
    }

    public static class SHOUTOUTS_TRANSACTION_TYPE {
    }

    public static class BROADCAST {
    }

    public static class BUCKET_CODE {
    }

    public static class DIRECT_LINE {
    }

    public static class REWARD_PROGRAM_EVENTS {
    }

}
