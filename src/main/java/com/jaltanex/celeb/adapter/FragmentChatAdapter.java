/*
 * Keeps an in-memory list of comment records for a RecyclerView. Pages of older comments are
 * appended with addAll, a newly posted comment goes in at index 0 with addToTop, and clear empties
 * the list. Each bind passes the record's name, picture, text, type and relative date to
 * CommentViewHolder and then sets up the reply label. Tapping the label opens
 * ReplyCommentsActivity for a result, with the record attached. The context given to the
 * constructor must be an Activity for that tap to work.
 */
package com.jaltanex.celeb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.activity.ReplyCommentsActivity;
import com.jaltanex.celeb.models.sqlite.CommentsListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments on one content item, newest first. A comment the server has stored offers its
 * replies, which open in ReplyCommentsActivity.
 */
public class FragmentChatAdapter extends RecyclerView.Adapter<CommentViewHolder> {

    private final Context context;
    private final List<CommentsListInfo> comments = new ArrayList<>();

    public FragmentChatAdapter(Context context, String contentId) {
        this.context = context;
    }

    public void addAll(List<CommentsListInfo> items) {
        // The old size is read before the append, so the notified range starts at the first new
        // row: 5 rows plus a page of 5 reports positions 5 to 9.
        int start = comments.size();
        comments.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void addToTop(CommentsListInfo item) {
        // Index 0 is the top row, so the new comment appears first without rebinding the others.
        comments.add(0, item);
        notifyItemInserted(0);
    }

    public void clear() {
        comments.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        CommentsListInfo comment = comments.get(position);
        holder.bind(comment.first_name, comment.picture, comment.comment, comment.type, comment.date_diff_for_human);
        // A comment added on this device has no server id yet, so nothing can reply to it.
        holder.replyText.setVisibility(comment._id == null ? View.GONE : View.VISIBLE);
        // For example, 0 replies shows "Reply", 1 shows "1 reply" and 4 shows "4 replies".
        holder.replyText.setText(comment.replies == 0 ? "Reply" : comment.replies == 1 ? "1 reply" : comment.replies + " replies");
        // The cast throws ClassCastException unless the constructor was given an Activity; request
        // code 11 comes back to that activity's onActivityResult.
        holder.replyText.setOnClickListener(view -> ((Activity) context).startActivityForResult(
                new Intent(context, ReplyCommentsActivity.class).putExtra("CHAT_OBJECT", comment), 11));
    }
}
