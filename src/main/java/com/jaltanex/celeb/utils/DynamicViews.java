/*
 * Builds small two-line views that show the coin balance before and after a transaction, from
 * either a purchase history record or a ledger entry. The constructor keeps the context and an
 * inflater made from it, and both row methods use that inflater on the same row layout. Each
 * method writes into the layout's first two children, so the layout must keep two TextViews at
 * child positions 0 and 1 for the casts to hold.
 */
package com.jaltanex.celeb.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.models.sqlite.ContentPurchaseHistoryData;
import com.jaltanex.celeb.models.sqlite.LedgerInnerObjectData;

public class DynamicViews {


    public Context context;
    public LayoutInflater inflater;


    public DynamicViews(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    public View createPurchaseRow(ContentPurchaseHistoryData purchaseHistoryData) {
        // Inflated with a null parent, so the row comes back unattached and the caller is the one
        // that adds it to a container.
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.row_dynamic_textview, null);
        TextView textView = (TextView) linearLayout.getChildAt(0);
        TextView textView1 = (TextView) linearLayout.getChildAt(1);
        textView.setText("Before Txn Coins Balance : " + purchaseHistoryData.coins_before_purchase);
        textView1.setText("After Txn Coins Balance  : " + purchaseHistoryData.coins_after_purchase);
        return linearLayout;
    }

    /**
     * Same layout and labels as the purchase row; only the source differs, as the balances come
     * from the ledger entry's getters instead of public fields.
     */
    public View createLedgerRow(LedgerInnerObjectData purchaseHistoryData) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.row_dynamic_textview, null);
        TextView textView = (TextView) linearLayout.getChildAt(0);
        TextView textView1 = (TextView) linearLayout.getChildAt(1);
        textView.setText("Before Txn Coins Balance : " + purchaseHistoryData.getCoins_before_txn());
        textView1.setText("After Txn Coins Balance  : " + purchaseHistoryData.getCoins_after_txn());
        return linearLayout;
    }
}
