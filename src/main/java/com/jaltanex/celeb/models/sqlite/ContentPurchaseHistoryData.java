/*
 * Coin balances before and after a content purchase, held as strings.
 */
package com.jaltanex.celeb.models.sqlite;

public class ContentPurchaseHistoryData {
    public String coins_before_purchase;
    public String coins_after_purchase;
}
