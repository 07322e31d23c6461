/*
 * Shows a paged wallet ledger in which an entry with a null id serves as the footer row. The
 * caller adds the footer with addLoadingItem while a page loads, then calls removeLoadingItem
 * before addAll appends the results. Real rows show the id, coins, description, time, a coloured
 * transaction type, the closing balance and the content name. Tapping a package entry opens its
 * transaction details; other entries toggle an inline detail row. When showFooter is false the
 * footer becomes an error view whose tap asks the callback for more data.
 */
package com.jaltanex.celeb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.activity.TransactionDetailsActivity;
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback;
import com.jaltanex.celeb.models.sqlite.CoinPkgPurchaseHistoryData;
import com.jaltanex.celeb.models.sqlite.LedgerInnerObjectData;
import com.jaltanex.celeb.utils.DynamicViews;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to create the wallet histroy layout
 */
public class LedgerHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used only by the error footer to request the next page again.
     */
    public PaginationAdapterCallback callback;
    /**
     * Set true by addLoadingItem and false by removeLoadingItem and clear.
     */
    public boolean isLoading = false;
    public boolean hasError = false;
    public ArrayList<LedgerInnerObjectData> items;
    public Context context;
    /**
     * Chooses how the null-id footer row is drawn; setShowFooter rebinds all rows when it changes.
     */
    public boolean showFooter = true;

    public LedgerHistoryAdapter(PaginationAdapterCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
        items = new ArrayList<>();
        // Ids are the positions (see getItemId), so an id names a slot, not a transaction.
        setHasStableIds(true);
    }

    /**
     * Removes every entry, the footer included, and resets the loading flag.
     */
    public void clear() {
        isLoading = false;
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * The list must not be empty: with no items, getItem(-1) throws. Only a null-id last entry is
     * removed, so calling this after real rows were appended removes nothing.
     */
    public void removeLoadingItem() {
        isLoading = false;
        int position = items.size() - 1;
        LedgerInnerObjectData item = getItem(position);
        if (item.get_id() == null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public final LedgerInnerObjectData getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        final LedgerInnerObjectData item = items.get(i);
        WalletHistoryViewHolder viewHolder1 = (WalletHistoryViewHolder) viewHolder;
        if (item != null) {
            // A non-null id marks a real transaction; a null id marks the footer row.
            if (item.get_id() != null) {
                viewHolder1.progress.setVisibility(View.GONE);
                viewHolder1.errorLayout.setVisibility(View.GONE);
                viewHolder1.viewsLayout.setVisibility(View.VISIBLE);
                bindItem(item, viewHolder1, i);
            } else {
                // In both branches the footer hides the transaction views. With showFooter true
                // the error view is hidden too; with it false the error view is shown, and a tap
                // on it triggers onLoadMore.
                if (showFooter) {

                    if (item.get_id() == null) {
                        viewHolder1.progress.setVisibility(View.GONE);
                    } else
                        viewHolder1.progress.setVisibility(View.VISIBLE);
                    viewHolder1.errorLayout.setVisibility(View.GONE);
                    viewHolder1.viewsLayout.setVisibility(View.GONE);
                } else {
                    viewHolder1.viewsLayout.setVisibility(View.GONE);
                    viewHolder1.progress.setVisibility(View.GONE);

                    viewHolder1.errorLayout.setVisibility(View.VISIBLE);
                    viewHolder1.errorLayout.setOnClickListener(view -> {
                        callback.onLoadMore();
                    });
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every view type uses the same layout, so footer and transaction rows share one holder
        // class.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_purchase_history, viewGroup, false);
        return new WalletHistoryViewHolder(view);
    }

    /**
     * Appends an empty entry as the footer, which onBindViewHolder and removeLoadingItem recognise
     * by its null id.
     */
    public void addLoadingItem() {
        isLoading = true;
        add(new LedgerInnerObjectData());
    }

    /**
     * Existing children are removed first so repeated expansions do not stack rows. Then one row
     * built by DynamicViews is added and Utils.expand is run on the layout.
     */
    public void populateLayout(LedgerInnerObjectData item, LinearLayout expandableView) {
        DynamicViews dynamicViews = new DynamicViews(context);
        LinearLayout layout = expandableView;
        if (expandableView.getChildCount() > 0) {
            layout.removeAllViews();

        }

        layout.addView(dynamicViews.createLedgerRow(item));
        Utils.expand(layout);
    }

    public final void bindItem(final LedgerInnerObjectData item, WalletHistoryViewHolder viewHolder1, final int position) {
        viewHolder1.orderId.setText(item.get_id() != null ? "Txn ID: " + item.get_id() : "Txn ID: NA");

        //set amount
        viewHolder1.amount.setText(" " + (item.getTotal_coins() != null ? item.getTotal_coins().longValue() : 0L));

        // Set only when the type is present and the description is non-empty; otherwise the
        // previous text stays.
        if (item.getMeta_info_type() != null && item.getMeta_info_description() != null && item.getMeta_info_description().length() > 0) {
            viewHolder1.contentTitle.setText(item.getMeta_info_description());
        }

        //Set timestamp
        if (item.getUpdated_at() != null && item.getUpdated_at().length() > 0) {
            viewHolder1.timestamp.setText(item.getUpdated_at());
        }

        if (item.getTxn_type() != null) {
            viewHolder1.transType.setText(item.getTxn_type());
            // received and paid rotate the icon to 90 degrees, and added rotates it a full 360,
            // which shows as unrotated. received and added are green and paid is red; any other
            // type keeps the earlier colours.
            switch (item.getTxn_type()) {
                case "received":
                    viewHolder1.addIcon.setRotation((float) 90.0);
                    viewHolder1.transType.setTextColor(ContextCompat.getColor(context, R.color.md_green_500));
                    viewHolder1.amount.setTextColor(ContextCompat.getColor(context, R.color.md_green_500));
                    break;
                case "paid":
                    viewHolder1.addIcon.setRotation((float) 90.0);
                    viewHolder1.transType.setTextColor(ContextCompat.getColor(context, R.color.red_razr_color));
                    viewHolder1.amount.setTextColor(ContextCompat.getColor(context, R.color.red_razr_color));

                    break;
                case "added":
                    viewHolder1.addIcon.setRotation((float) 360.0);
                    viewHolder1.transType.setTextColor(ContextCompat.getColor(context, R.color.md_green_500));
                    viewHolder1.amount.setTextColor(ContextCompat.getColor(context, R.color.md_green_500));
                    break;
            }
        }
        // A null balance hides the line completely instead of showing an empty label.
        if (item.getCoins_after_txn() != null) {
            ViewUtils.setTextOrHide(viewHolder1.closingBalance, "Closing Balance: " + item.getCoins_after_txn());
        } else {
            viewHolder1.closingBalance.setVisibility(View.GONE);
        }
        // A null or empty name becomes "" before being passed to setTextOrHide.
        String contentNameText = "";
        if (item.meta_info_name != null && item.meta_info_name.length() > 0)
            contentNameText = item.meta_info_name;
        ViewUtils.setTextOrHide(viewHolder1.contentName, contentNameText);

        viewHolder1.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Package entries open the details screen with a CoinPkgPurchaseHistoryData built
                // from whatever item is at the bind-time position when the tap happens.
                if (item.getEntity_type() != null && item.getEntity_type().equals("packages")) {
                    context.startActivity(new Intent(context, TransactionDetailsActivity.class).putExtra("ITEM_OBJ", new CoinPkgPurchaseHistoryData(items.get(position))));
                } else {
                    // Other entries expand only when both before and after balances exist. The
                    // icon turns to 270 degrees when open and back to 90 when collapsed.
                    if (item.getCoins_before_txn() != null && item.getCoins_after_txn() != null) {
                        // Visibility decides the toggle: the detail starts GONE in the holder, so
                        // the first tap expands it.
                        if (viewHolder1.expandableView.getVisibility() == View.GONE) {
                            viewHolder1.addIcon.setRotation((float) 270.0);
                            viewHolder1.expandableView.setVisibility(View.VISIBLE);
                            populateLayout(item, viewHolder1.expandableView);
                        } else {
                            Utils.collapse(viewHolder1.expandableView);
                            viewHolder1.addIcon.setRotation((float) 90.0);

                        }
                    }
                }

            }
        });
        // Copies the transaction id, which is non-null here because bindItem runs only for real
        // rows.
        viewHolder1.copyIcon.setOnClickListener(view -> Utils.copyToClipboard(context, item.get_id()));
    }

    /**
     * Adds entries one at a time, so each one fires its own insert notification.
     */
    public void addAll(List<LedgerInnerObjectData> list) {
        for (LedgerInnerObjectData result : list) {
            add(result);
        }
    }

    public void add(LedgerInnerObjectData item) {
        items.add(item);
        // The new entry's index is size minus one; for example, adding to 10 entries notifies
        // index 10.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Every row is rebound so the footer switches between its footer and error forms.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, which matches the stable-ids setting in the constructor.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder is shared only by the rows that stand at its position
        // (the footer, then the row that replaces it).
        return position;
    }

    public class WalletHistoryViewHolder extends RecyclerView.ViewHolder {

        public TextView transType;
        public TextView timestamp;
        public TextView amount;
        public TextView contentTitle;
        public TextView contentName;
        public TextView closingBalance;
        public TextView orderId;
        public LinearLayout viewsLayout;
        public ImageView addIcon;
        public LinearLayout expandableView;
        public LinearLayout parentLayout;
        public ImageView copyIcon;
        public ProgressBar progress;
        public LinearLayout errorLayout;


        public WalletHistoryViewHolder(View view) {
            super(view);
            contentName = view.findViewById(R.id.tv_content_name);
            timestamp = (TextView) view.findViewById(R.id.txt_timestamp);
            contentTitle = (TextView) view.findViewById(R.id.tv_content_title);
            amount = (TextView) view.findViewById(R.id.tv_amount);
            closingBalance = (TextView) view.findViewById(R.id.tv_closing_balance);
            transType = view.findViewById(R.id.txt_trans_type);
            expandableView = view.findViewById(R.id.expandableView);
            // Starts collapsed; the row tap listener relies on GONE meaning closed.
            expandableView.setVisibility(View.GONE);
            parentLayout = view.findViewById(R.id.linear_parent);
            viewsLayout = view.findViewById(R.id.linear_views);
            errorLayout = view.findViewById(com.sapnasappuofficialapp.R.id.loadmore_errorlayout);
            // Hidden until onBindViewHolder shows it for a footer row with showFooter false.
            errorLayout.setVisibility(View.GONE);
            progress = view.findViewById(com.sapnasappuofficialapp.R.id.loadmore_progress);
            addIcon = view.findViewById(R.id.iv_add_icon);
            orderId = view.findViewById(com.sapnasappuofficialapp.R.id.tv_order_id);
            copyIcon = view.findViewById(R.id.iv_copy_to_clipboard);

        }
    }

}
