/*
 * Collects the replies to a single comment and binds them into the shared item_comment row through
 * CommentViewHolder. Earlier pages are appended with addAll, and a reply posted here is appended
 * with add. Each notifies only the inserted positions.
 */
package com.jaltanex.celeb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.models.CommentList;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies to one comment, oldest first, so a new reply goes to the end.
 */
public class ReplyCommentsAdapter extends RecyclerView.Adapter<CommentViewHolder> {

    private final List<CommentList> replies = new ArrayList<>();

    public ReplyCommentsAdapter(Context context) {
    }

    public void add(CommentList reply) {
        replies.add(reply);
        // Example: a fourth reply notifies position 3.
        notifyItemInserted(replies.size() - 1);
    }

    public void addAll(List<CommentList> items) {
        int start = replies.size();
        replies.addAll(items);
        // Example: 10 items added to 5 replies notify positions 5 to 14.
        notifyItemRangeInserted(start, items.size());
    }

    @Override
    public int getItemCount() {
        return replies.size();
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        CommentList reply = replies.get(position);
        // The name comes from customer_name, then user.first_name, then null when there is no
        // user; the picture is also null without a user.
        String name = reply.customer_name != null ? reply.customer_name : reply.user != null ? reply.user.first_name : null;
        holder.bind(name, reply.user != null ? reply.user.picture : null, reply.comment, reply.type, reply.date_diff_for_human);
    }
}
