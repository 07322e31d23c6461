/*
 * Carries a status code and a coin balance held as text.
 */
package com.jaltanex.celeb.models.coinpackages;

public class Coins {
    public int status_code;
    public Data data;

    public static class Data {
        public String coins;
    }
}
