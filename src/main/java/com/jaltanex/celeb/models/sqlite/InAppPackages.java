/*
 * One in-app coin package: coin count, price text and an offer flag.
 */
package com.jaltanex.celeb.models.sqlite;

public class InAppPackages {
    public String coins;
    public String price;
    public boolean offer;
}
