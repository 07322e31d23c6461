/*
 * Lists purchasable coin packages from a caller-supplied list, showing each package's coin count
 * and price. Both the price label and the whole row report a tap to the ClickItemPosition listener
 * with code 0, the current adapter position and the full list. A tap is ignored when the holder
 * has no position (-1) or when Utils.isDoubleClick reports a repeat tap. The adapter keeps the
 * caller's list reference and never changes it itself.
 */
package com.jaltanex.celeb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.models.sqlite.InAppPackages;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;

import java.util.List;

public class LiveInAppPackagesAdapter extends RecyclerView.Adapter<LiveInAppPackagesAdapter.ViewHolder> {

    /**
     * The caller's own list, not a copy, so a caller that changes it must also notify this
     * adapter.
     */
    public List<InAppPackages> packages;
    public Context context;
    public ClickItemPosition clickListener;

    public LiveInAppPackagesAdapter(Context context, List<InAppPackages> packages, ClickItemPosition clickListener) {
        this.packages = packages;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public long getItemId(int position) {
        // Ids and view types both equal the position, so each position gets its own holder type.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_buy_coins_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        InAppPackages inAppPackages = packages.get(position);
        if (inAppPackages != null) {
            // Both backgrounds are reset to transparent on every bind.
            holder.rowLayout.setBackground(ContextCompat.getDrawable(context, R.color.transparent));
            holder.priceLayout.setBackground(ContextCompat.getDrawable(context, R.color.transparent));
            String coins = "" + inAppPackages.coins != null ? "" + inAppPackages.coins : "";
            ViewUtils.setTextOrHide(holder.coinCount, coins);
            // A null price is passed on as an empty string.
            ViewUtils.setTextOrHide(holder.buyCoins, inAppPackages.price == null ? "" : inAppPackages.price);
        }
        // The click listeners read the position when a tap happens, not at bind time, so a row
        // that moved since binding reports where it is now.
        bindClickListeners(holder);
    }

    /**
     * Binds click listeners for different view elements
     */
    public final void bindClickListeners(final ViewHolder holder) {
        holder.buyCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() > -1) {
                    if (!Utils.isDoubleClick()) {
                        // The listener gets the whole list and must index it with the position to
                        // find the chosen package.
                        clickListener.onItemClick2(0, holder.getAdapterPosition(), packages);
                    }
                }
            }
        });

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() > -1) {
                    if (!Utils.isDoubleClick()) {
                        clickListener.onItemClick2(0, holder.getAdapterPosition(), packages);
                    }
                }
            }
        });
    }

    /**
     * coinIcon is looked up but not changed when binding.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView coinIcon;
        public TextView coinCount;
        public View priceLayout;
        public TextView buyCoins;
        public LinearLayout rowLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            coinIcon = (ImageView) itemView.findViewById(R.id.ivCoin);
            coinCount = (TextView) itemView.findViewById(R.id.tvCoinCount);
            buyCoins = (TextView) itemView.findViewById(R.id.tvBuyCoins);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.rowLinearLayout);
            priceLayout = itemView.findViewById(R.id.ll_coin_price_layout);
        }
    }

}
