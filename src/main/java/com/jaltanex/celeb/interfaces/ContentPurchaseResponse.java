/*
 * Reports the result of a content purchase as a success flag plus a response type code.
 */
package com.jaltanex.celeb.interfaces;

public interface ContentPurchaseResponse {
    void onPurchaseResult(boolean status, int responseType);
}
