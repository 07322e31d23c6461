/*
 * Runs the whole purchase flow of ActivityPurchaseCoins and changes only the rows, which use
 * LiveInAppPackagesAdapter with the same data and click listener.
 */
package com.jaltanex.celeb.activity;

import com.jaltanex.celeb.adapter.LiveInAppPackagesAdapter;
import com.jaltanex.celeb.models.sqlite.InAppPackages;

import java.util.List;

/**
 * The coin packs over the live room, in a dialog window with the live room's rows.
 */
public class DialogBuyCoins extends ActivityPurchaseCoins {

    @Override
    public void showPackages(List<InAppPackages> rows) {
        recyclerView.setAdapter(new LiveInAppPackagesAdapter(activityContext, rows, this));
    }
}
