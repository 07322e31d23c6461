/*
 * Drives one-time, consumable purchases through the in-app billing service, using API version 3
 * and the app's package name. launchPurchaseFlow asks for a buy intent and parses the purchase
 * data into a Purchase for the listener. consume is called afterwards with that Purchase, through
 * its token. Results are wrapped in IabResult, and getResponseDesc turns a response code into
 * text.
 */
package com.jaltanex.celeb.util;

import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

/**
 * Buys and consumes one-time products through Play's in-app billing service (API 3).
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Indexed by response code, so index 0 is OK and index 8 is "Item not owned". The order must
     * stay in line with the codes.
     */
    private static final String[] RESPONSE_DESC = {"OK", "User Canceled", "Unknown", "Billing Unavailable",
            "Item unavailable", "Developer Error", "Error", "Item Already Owned", "Item not owned"};

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public Context context;
    public IInAppBillingService service = new IInAppBillingService();

    public IabHelper(Context context) {
        // The application context is kept instead of the caller's, so the helper does not hold on
        // to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Codes 0 to 8 map into the table, and -1002 has its own text. Example: 7 gives "Item Already
     * Owned", -1002 gives "Bad response received", and 9 gives "Unknown response code 9".
     */
    public static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSE_DESC.length) {
            return RESPONSE_DESC[code];
        }
        return code == IABHELPER_BAD_RESPONSE ? "Bad response received" : "Unknown response code " + code;
    }

    /**
     * Reports the outcome to the listener: a failure with no purchase, or success with the purchase
     * that still has to be captured by the server and then consumed.
     */
    public void launchPurchaseFlow(String sku, String developerPayload, OnIabPurchaseFinishedListener listener) {
        Bundle answer = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload);
        // Any non-zero code reaches the listener with a null purchase, and nothing is parsed.
        int response = answer.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        try {
            // A missing INAPP_PURCHASE_DATA string or malformed JSON ends in the catch below,
            // which reports IABHELPER_BAD_RESPONSE, also with a null purchase.
            Purchase purchase = new Purchase(ITEM_TYPE_INAPP, answer.getString("INAPP_PURCHASE_DATA"));
            listener.onIabPurchaseFinished(new IabResult(response, "Success"), purchase);
        } catch (JSONException | NullPointerException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data"), null);
        }
    }

    /**
     * Coins are consumable: once consumed the same product can be bought again.
     */
    public IabResult consume(Purchase purchase) {
        // Uses the token from the Purchase made by launchPurchaseFlow. The returned IabResult
        // carries the service's code unchanged, and only code 0 counts as consumed.
        int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
        return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Consumed " + purchase.getSku() : "Error consuming " + purchase.getSku());
    }
}
