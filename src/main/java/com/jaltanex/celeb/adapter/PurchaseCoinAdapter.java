/*
 * Lists coin packs as row_purchase_coins_items rows showing the coin count and price, with a
 * divider under every row but the last. The row layout and the price text share one handler built
 * per bind. It drops taps while the holder has no position and taps that Utils.isDoubleClick
 * rejects. Otherwise it passes the position and the packages list so the listener can pick the
 * pack by index.
 */
package com.jaltanex.celeb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.models.coinpackages.InAppProductItem;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Shows the Paytm coin packs; tapping a row or its price reports the position through
 * onItemClick2 with action 0 and the whole list.
 */
public class PurchaseCoinAdapter extends RecyclerView.Adapter<PurchaseCoinAdapter.ViewHolder> {
    public Context context;
    /**
     * May be null, which getItemCount treats as an empty list.
     */
    public ArrayList<InAppProductItem> packages;
    public ClickItemPosition clickListener;

    public PurchaseCoinAdapter(Context context, ArrayList<InAppProductItem> packages, ClickItemPosition listener) {
        this.context = context;
        this.packages = packages;
        this.clickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_purchase_coins_items, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        InAppProductItem item = packages.get(position);
        holder.coinCountText.setText(String.valueOf(item.coins));
        ViewUtils.setTextOrHide(holder.buyCoinsText, item.price);
        // Hidden on every bind, so no offer label shows in any row.
        holder.offerText.setVisibility(View.GONE);
        // Example: with 4 packs only position 3 hides its divider.
        holder.divider.setVisibility(position == packages.size() - 1 ? View.GONE : View.VISIBLE);
        View.OnClickListener buy = view -> {
            // NO_POSITION (-1) while the row is being removed is dropped. The position is read
            // again for the call, so it matches the list at tap time.
            if (holder.getAdapterPosition() > -1 && !Utils.isDoubleClick()) {
                clickListener.onItemClick2(0, holder.getAdapterPosition(), packages);
            }
        };
        holder.buyCoinsText.setOnClickListener(buy);
        holder.rowLayout.setOnClickListener(buy);
    }

    @Override
    public int getItemCount() {
        return packages == null ? 0 : packages.size();
    }

    /**
     * A non-static inner class, so every holder keeps a reference to its adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowLayout;
        public TextView coinCountText;
        public TextView buyCoinsText;
        public TextView offerText;
        public View divider;

        public ViewHolder(View view) {
            super(view);
            rowLayout = view.findViewById(R.id.rowLinearLayout);
            coinCountText = view.findViewById(R.id.tvCoinCount);
            buyCoinsText = view.findViewById(R.id.tvBuyCoins);
            offerText = view.findViewById(R.id.tv_offer_txt);
            divider = view.findViewById(R.id.viewline);
        }
    }
}
