/*
 * Shows live stream chat messages, each a Message whose text packs a comment, a user name and
 * optionally an image URL separated by "~". Rows with empty text are hidden. Images load through
 * Picasso, falling back to a bundled profile drawable when the text has no URL part. The messages
 * field has no initialiser here, so it must be assigned before the adapter is used.
 */
package com.jaltanex.celeb.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.models.Message;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LiveStreamAdapter extends RecyclerView.Adapter<LiveStreamAdapter.ViewHolder> {
    public List<Message> messages;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // An empty message hides the whole row.
        if (messages.get(position).getMessage().equals("")) {
            holder.layout.setVisibility(View.GONE);
        } else {
            try {
                String message = messages.get(position).getMessage();
                if (message.contains("~")) {
                    // For example "Nice!~Ana~pic.jpg" gives comment "Nice!", name "Ana" and image
                    // "pic.jpg". split drops trailing empty parts, so text like "Nice!~" yields
                    // one part, and the index error is swallowed by the catch below, leaving the
                    // row's visibility as it was.
                    String[] strings = message.split("~");
                    holder.userName.setText(strings[1]);
                    holder.comment.setText(strings[0]);
                    if(strings.length>2) {
                        // The image is scaled down to fit within 1280x960 without enlarging
                        // smaller images, and stays transparent while loading.
                        Picasso.get().load(strings[2]).placeholder(android.R.color.transparent).resize(1280, 960).onlyScaleDown().centerInside().into(holder.userImage);
                    } else {
                        Picasso.get().load(R.drawable.user_profile).placeholder(android.R.color.transparent).resize(1280, 960).onlyScaleDown().centerInside().into(holder.userImage);
                    }
                }
                holder.layout.setVisibility(View.VISIBLE);
            } catch (Exception e) { }
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_stream_info, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView userName, comment;
        public ImageView userImage;
        public RelativeLayout layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.txtUserName);
            comment = itemView.findViewById(R.id.txtComment);
            userImage = itemView.findViewById(R.id.imgUser);
            layout = itemView.findViewById(R.id.ll_layout);
        }
    }
}
