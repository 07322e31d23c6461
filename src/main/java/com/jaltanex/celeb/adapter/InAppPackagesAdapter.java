/*
 * Lists coin packages for purchase, showing each package's coin count and price. Rows whose offer
 * flag is set get a gradient background and an offer label. The label text comes from remote
 * config when that value is non-empty and from a bundled string otherwise. A tap on the price text
 * or anywhere on the row passes the current position and the whole list to the listener's
 * onItemClick2. Taps are dropped when the holder has no position or when they count as a double
 * click. The last row hides its divider.
 */
package com.jaltanex.celeb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.models.sqlite.InAppPackages;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;

import java.util.List;

public class InAppPackagesAdapter extends RecyclerView.Adapter<InAppPackagesAdapter.ViewHolder> {
    public List<InAppPackages> packages;
    public Context context;
    public ClickItemPosition clickListener;

    public InAppPackagesAdapter(Context context, List<InAppPackages> packages, ClickItemPosition listener) {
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
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // The local variable shadows the field, so from here on "packages" means this row's item.
        // A null entry skips all text and styling but still gets click listeners and divider
        // handling.
        InAppPackages packages = this.packages.get(i);
        String price;
        if (packages != null) {
            // Both branches set the row background, the price background and the label visibility,
            // so each bind fully decides the offer styling.
            if (packages.offer) {
                viewHolder.rowLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.back_gradient_fan_leaderboard));
                viewHolder.coinPriceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                viewHolder.offerText.setVisibility(View.VISIBLE);
                viewHolder.offerText.setText(getOfferText());
            } else {
                viewHolder.rowLayout.setBackground(ContextCompat.getDrawable(context, R.color.transparent));
                viewHolder.coinPriceLayout.setBackground(ContextCompat.getDrawable(context, R.color.transparent));
                viewHolder.offerText.setVisibility(View.GONE);
            }
            //Set coins
            price = "" + packages.coins != null ? "" + packages.coins : "";
            ViewUtils.setTextOrHide(viewHolder.coinCountText, price);

            //Set Price
            ViewUtils.setTextOrHide(viewHolder.buyCoinsText, packages.price == null ? "" : packages.price);
        }
        setClickListeners(viewHolder);
        // The divider is hidden only for the final index; for example, with 5 packages only
        // position 4 hides it.
        if (i == this.packages.size() - 1) viewHolder.divider.setVisibility(View.GONE);
    }

    public final String getOfferText() {
        // The remote value must be non-null and have length above zero to be used, so an empty
        // remote string falls back to the bundled text. The config is read up to three times in
        // one call.
        return RazrApplication.remoteConfig != null && RazrApplication.remoteConfig.getString("coins_pack_offer_text") != null && RazrApplication.remoteConfig.getString("coins_pack_offer_text").length() > 0 ? RazrApplication.remoteConfig.getString("coins_pack_offer_text") : context.getString(R.string.row_purchase_coins_items_offer_txt);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are never shared between positions.
        return position;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null here; no empty fallback is applied.
        return packages.size();
    }

    public final void setClickListeners(final ViewHolder holder) {
        holder.buyCoinsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition returns -1 when the holder is not bound to a position, and
                // such taps are ignored. The position is read at tap time, not at bind time, so it
                // reflects any moves since binding.
                if (holder.getAdapterPosition() > -1 && !Utils.isDoubleClick()) {
                    // The first argument is always 0, and the listener gets the full list, which
                    // it must index with the position.
                    clickListener.onItemClick2(0, holder.getAdapterPosition(), packages);
                }
            }
        });

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() > -1 && !Utils.isDoubleClick()) {
                    // Same call as the price tap, so the whole row acts as the buy button.
                    clickListener.onItemClick2(0, holder.getAdapterPosition(), packages);
                }
            }
        });

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowLayout;
        public ImageView coinIcon;
        public TextView coinCountText;
        public TextView buyCoinsText;
        public View coinPriceLayout;
        public TextView offerText;
        public View divider;

        /**
         * Caches the row views once; the coin icon is looked up but not changed by this adapter.
         */
        public ViewHolder(View view) {
            super(view);
            coinIcon = (ImageView) view.findViewById(R.id.ivCoin);
            coinCountText = (TextView) view.findViewById(R.id.tvCoinCount);
            buyCoinsText = (TextView) view.findViewById(R.id.tvBuyCoins);
            rowLayout = (LinearLayout) view.findViewById(R.id.rowLinearLayout);
            coinPriceLayout = view.findViewById(R.id.ll_coin_price_layout);
            offerText = (TextView) view.findViewById(R.id.tv_offer_txt);
            divider = view.findViewById(R.id.viewline);
        }
    }
}
