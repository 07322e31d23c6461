/*
 * Carries a purchase result: status code, message, and the purchase's id with its coins held as
 * text.
 */
package com.jaltanex.celeb.models.ContentPurchase;

public class PurchaseResponse {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public Purchase purchase;

        public static class Purchase {
            public String _id;
            public String coins;
        }
    }
}
