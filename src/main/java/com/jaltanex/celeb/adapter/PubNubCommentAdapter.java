/*
 * Keeps the live room's chat as a list of string maps, fed in two ways. addComment takes messages
 * as they arrive, and addHistoryItem takes entries fetched from PubNub history. History entries
 * are flattened into the same map shape and skipped when an equal map is already listed.
 * lastTimetoken is only stored here; the caller reads it to know where history left off and writes
 * it back after a fetch. Rows bind the name, the text and the profile picture, or the default
 * user_profile image.
 */
package com.jaltanex.celeb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.jaltanex.celeb.R;
import com.jaltanex.celeb.utils.ImageUtils;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;
import com.razrcorp.customui.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live room's chat: comments as the room publishes them (userName, userComment,
 * userProfilePic), and the last history timetoken already shown.
 */
public class PubNubCommentAdapter extends RecyclerView.Adapter<PubNubCommentAdapter.CommentHolder> {

    private final Context context;
    private final List<Map<String, String>> comments = new ArrayList<>();
    /**
     * Starts at 0, so the caller reads 0 until it stores a real timetoken.
     */
    private Long lastTimetoken = 0L;

    public PubNubCommentAdapter(Context context) {
        this.context = context;
    }

    public void addComment(Map<String, String> comment) {
        comments.add(comment);
        // Always appends at the end, so rows keep the order in which they were added.
        notifyItemInserted(comments.size() - 1);
    }

    public void addHistoryItem(PNHistoryItemResult item) {
        Map<String, String> comment = new HashMap<>();
        JsonElement entry = item.getEntry();
        if (entry.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : entry.getAsJsonObject().entrySet()) {
                // Each object field becomes one map entry, and JSON null becomes an empty string.
                // getAsString throws on a nested object, and on an array unless it holds exactly
                // one element.
                comment.put(field.getKey(), field.getValue().isJsonNull() ? "" : field.getValue().getAsString());
            }
        } else {
            // A bare primitive entry is kept as the comment text alone, with no name or picture.
            comment.put("userComment", entry.getAsString());
        }
        // contains compares maps by equal keys and values across every listed comment. A history
        // entry matching a message already shown live is therefore added only once.
        if (!comments.contains(comment)) {
            addComment(comment);
        }
    }

    public Long getLastTimetoken() {
        return lastTimetoken;
    }

    public void setLastTimetoken(Long lastTimetoken) {
        this.lastTimetoken = lastTimetoken;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(context).inflate(R.layout.item_live_comment_recycle_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
        Map<String, String> comment = comments.get(position);
        holder.nameText.setText(comment.get("userName"));
        holder.commentText.setText(comment.get("userComment"));
        String picture = comment.get("userProfilePic");
        // A null or empty picture sets the default drawable directly. Otherwise the URL is loaded
        // with user_profile passed along and no callback.
        if (picture != null && picture.length() > 0) {
            ImageUtils.loadImageWithCallback(holder.profileImage, picture, R.drawable.user_profile, null);
        } else {
            holder.profileImage.setImageResource(R.drawable.user_profile);
        }
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        final CircleImageView profileImage;
        final TextView nameText;
        final TextView commentText;

        CommentHolder(@NonNull View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.iv_live_user_profile_pic);
            nameText = itemView.findViewById(R.id.tv_live_user_name);
            commentText = itemView.findViewById(R.id.tv_live_user_comment);
        }
    }
}
