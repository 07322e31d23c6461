/*
 * Turns an array of Unicode code points into a list of tappable emoji cells. Each cell is a plain
 * TextView built in code, with no layout file. Binding converts the code point at that position to
 * a String. The click then passes action 0, the holder's current position and that String to the
 * listener through onItemClick2.
 */
package com.jaltanex.celeb.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.interfaces.ClickItemPosition;

/**
 * A row of emoji; a tap hands the tapped emoji (a String) to the listener.
 */
public class EmojiChatAdapter extends RecyclerView.Adapter<EmojiChatAdapter.EmojiHolder> {

    private final Context context;
    /**
     * One Unicode code point per item. Character.toChars throws IllegalArgumentException for any
     * value outside the valid code point range.
     */
    private final int[] codePoints;
    private final ClickItemPosition listener;

    public EmojiChatAdapter(Context context, int[] codePoints, ClickItemPosition listener) {
        this.context = context;
        this.codePoints = codePoints;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return codePoints.length;
    }

    @NonNull
    @Override
    public EmojiHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView emoji = new TextView(context);
        emoji.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // 6dp converted to pixels, truncated by the cast: a density of 3.0 gives 18px, and 2.625
        // gives 15 (from 15.75).
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        emoji.setPadding(padding, padding, padding, padding);
        return new EmojiHolder(emoji);
    }

    @Override
    public void onBindViewHolder(@NonNull final EmojiHolder holder, int position) {
        // A code point above U+FFFF becomes a surrogate pair, so this String may have length 2.
        final String emoji = new String(Character.toChars(codePoints[position]));
        holder.emoji.setText(emoji);
        holder.emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not bind time, so it reflects any shifts in
                // the list since binding; it is NO_POSITION (-1) while the row is being removed.
                listener.onItemClick2(0, holder.getAdapterPosition(), emoji);
            }
        });
    }

    static class EmojiHolder extends RecyclerView.ViewHolder {
        final TextView emoji;

        EmojiHolder(TextView emoji) {
            super(emoji);
            this.emoji = emoji;
        }
    }
}
