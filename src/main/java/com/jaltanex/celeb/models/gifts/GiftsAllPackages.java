/*
 * Carries gift packages plus purchase results: the balance after the transaction as text, a
 * sticker price, a quantities array, and a nested purchase with its own balance.
 */
package com.jaltanex.celeb.models.gifts;

import java.util.ArrayList;

public class GiftsAllPackages {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public ArrayList<GiftsPackItem> list;
        public String coins_after_txn;
        public String stickers_price;
        public int[] quantities;
        public Purchase purchase;

        public static class Purchase {
            public String coins_after_txn;
        }
    }
}
