/*
 * Lists coin packages in an array, each with an id, an integer coin count, a price as text and an
 * offer flag.
 */
package com.jaltanex.celeb.models.coinpackages;

public class CoinsAllPackages {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public Item[] list;

        public static class Item {
            public String _id;
            public int coins;
            public String price;
            public boolean offer;
        }
    }
}
