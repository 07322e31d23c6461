/*
 * Carries a status code and an integer valid_transaction value.
 */
package com.jaltanex.celeb.models.coinpackages;

public class InAppOrderStatus {
    public int status_code;
    public Data data;

    public static class Data {
        public int valid_transaction;
    }
}
