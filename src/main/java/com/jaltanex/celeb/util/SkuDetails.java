/*
 * Holds one billing product's id, exposed through getSku.
 */
package com.jaltanex.celeb.util;

/**
 * A product listed in Play's billing service.
 */
public class SkuDetails {
    public String sku;

    public String getSku() {
        return sku;
    }
}
