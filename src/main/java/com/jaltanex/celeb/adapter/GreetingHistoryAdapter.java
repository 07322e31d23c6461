/*
 * Shows one card per string in the list, inflated from the greeting-history row layout. Binding
 * does not read the string or fill any text or image; it only makes the card open the
 * greeting-history details screen. A null list shows no rows, and each position gets its own view
 * type.
 */
package com.jaltanex.celeb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.activity.GreetingHistoryDetailsActivity;

import java.util.ArrayList;

public class GreetingHistoryAdapter extends RecyclerView.Adapter<GreetingHistoryAdapter.ViewHolder> {

    public ArrayList<String> items;
    public Context context;

    public GreetingHistoryAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_frag_greeting_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // This is the only work done per row, so every card shows the layout's defaults. The
        // listener is set again on each bind.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extras are passed, so every card opens the same details screen no matter
                // which row was tapped.
                context.startActivity(new Intent(context, GreetingHistoryDetailsActivity.class));
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as view type gives each row its own type. RecyclerView then reuses a
        // holder only at the position it was made for, so rows 0 and 1 each inflate their own
        // view.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before data exists.
        return items == null ? 0 : items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView completeIcon;
        public ImageView downloadIcon;
        public TextView progressText;
        public TextView detailText;
        public ImageView playButton;
        public ImageView thumbnail;
        public FrameLayout frameVideo;
        public CardView cardView;

        /**
         * Looks up every row view once; of these, only the card is used by this adapter.
         */
        public ViewHolder(View v) {
            super(v);
            frameVideo = v.findViewById(R.id.frame_video);
            thumbnail = v.findViewById(R.id.iv_videos_thumbnail);
            playButton = v.findViewById(R.id.imgPlay);
            detailText = v.findViewById(R.id.txtDetail);
            progressText = v.findViewById(R.id.txtProgress);
            completeIcon = v.findViewById(R.id.imgComplete);
            downloadIcon = v.findViewById(R.id.imgDownload);
            cardView = v.findViewById(com.sapnasappuofficialapp.R.id.card_view);
        }
    }
}
