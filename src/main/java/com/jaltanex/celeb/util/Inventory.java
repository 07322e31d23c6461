/*
 * Collects product details and purchases, each map keyed by SKU, and answers ownership queries
 * from the purchase map.
 */
package com.jaltanex.celeb.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    public Map<String, SkuDetails> skuDetailsMap = new HashMap();
    public Map<String, Purchase> purchaseMap = new HashMap();

    /**
     * Walks every stored purchase and keeps the SKUs whose item type equals the given one; an
     * unmatched type yields an empty list.
     */
    public List<String> getAllOwnedSkus(String itemType) {
        ArrayList arrayList = new ArrayList();
        for (Purchase purchase : this.purchaseMap.values()) {
            if (purchase.getItemType().equals(itemType)) {
                arrayList.add(purchase.getSku());
            }
        }
        return arrayList;
    }

    public Purchase getPurchase(String sku) {
        return this.purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return this.purchaseMap.containsKey(sku);
    }

    public void addSkuDetails(SkuDetails skuDetails) {
        this.skuDetailsMap.put(skuDetails.getSku(), skuDetails);
    }

    /**
     * A later purchase with the same SKU replaces the earlier one, so at most one purchase per SKU
     * is kept.
     */
    public void addPurchase(Purchase purchase) {
        this.purchaseMap.put(purchase.getSku(), purchase);
    }
}
