/*
 * Holds the purchased stickers value as one string.
 */
package com.jaltanex.celeb.models.sqlite;

public class Stickers {
    public String purchase_stickers;

    public Stickers(String purchaseStickers) {
        this.purchase_stickers = purchaseStickers;
    }
}
