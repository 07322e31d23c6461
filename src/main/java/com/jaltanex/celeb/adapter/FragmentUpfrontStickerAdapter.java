/*
 * Lists gift stickers in a RecyclerView, each row showing a Glide-loaded thumbnail and a coin
 * price, or "Free" with the coin icon hidden. Tapping a row passes that entry's GoLiveGiftsItem to
 * the OnGiftSelectedTwo listener. The list is held by reference, so changes made to it by the
 * caller show up on the next bind.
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
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.interfaces.OnGiftSelectedTwo;
import com.jaltanex.celeb.models.GridItemsCopy;
import com.bumptech.glide.Glide;

import java.util.List;

public class FragmentUpfrontStickerAdapter extends RecyclerView.Adapter<FragmentUpfrontStickerAdapter.StickerViewHolder> {
    private LayoutInflater inflater;
    private List<GridItemsCopy> items;
    private Context context;
    OnGiftSelectedTwo listener;

    public FragmentUpfrontStickerAdapter(Context context, List<GridItemsCopy> items,OnGiftSelectedTwo listener) {

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;

        this.items = items;
        this.listener=listener;

    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the position it
     * was first built for.
     */
    @Override
    public int getItemViewType(int position) {
        return (position);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        // With no thumbnail URL no Glide load starts, and the holder keeps whatever image it has.
        if(items.get(position).item.thumb!=null) {
            String finalUrl;
            if (items.get(position).item.thumb != null) {
                finalUrl = items.get(position).item.thumb;
            } else {
                finalUrl = "";
            }

            Glide.with(context)
                    .load(finalUrl)
                    .into(holder.stickerImage);

        }
        // Null coins counts as 0 and shows "Free" with the coin icon set to GONE. For example, 40
        // shows "40" with the icon visible.
        String stringValue = "" + (items.get(position).item.coins != null ? items.get(position).item.coins : 0);
        if (!"0".equals(stringValue)) {
            holder.coinText.setText(stringValue);
            holder.coinIcon.setVisibility(View.VISIBLE);
        } else {
            holder.coinText.setText("Free");
            holder.coinIcon.setVisibility(View.GONE);
        }

        // The click looks up items when it fires, so it sends the entry at this position at that
        // moment. listener must be non-null.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGiftSelected(items.get(position).item);
            }
        });


    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upfront_sticker,parent,false);

        return new StickerViewHolder(view);
    }

    /**
     * Caches the row's views once per holder, so onBindViewHolder only sets their content.
     */
    public class StickerViewHolder extends RecyclerView.ViewHolder {


        private ImageView coinIcon;
        private LinearLayout parentLayout;
        private ImageView stickerImage;
        private TextView coinText;

        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);

            stickerImage = (ImageView) itemView
                    .findViewById(R.id.iv_sticker);
            coinText = (TextView) itemView.findViewById(R.id.txt_coin);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.parentLayout);
            coinIcon = (ImageView) itemView
                    .findViewById(R.id.ivArmsCoin);

        }


    }

}
