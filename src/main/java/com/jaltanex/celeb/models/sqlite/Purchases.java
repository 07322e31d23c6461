/*
 * Holds purchased content ids together in one string.
 */
package com.jaltanex.celeb.models.sqlite;

public class Purchases {
    public String purchase_content_ids;

    public void setPurchase_content_ids(String purchase_content_ids) {
        this.purchase_content_ids = purchase_content_ids;
    }
}
