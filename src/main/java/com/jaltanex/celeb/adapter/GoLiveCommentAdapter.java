/*
 * Shows live-stream chat lines in a RecyclerView, splitting each raw message string into a sender
 * name, a comment and an optional avatar URL. The separators ":", "~" and "_" decide which parts
 * are present. Rows are recycled, so only the fields a message supplies are overwritten.
 */
package com.jaltanex.celeb.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.utils.ImageUtils;
import com.razrcorp.customui.CircleImageView;

import java.util.ArrayList;

public class GoLiveCommentAdapter extends RecyclerView.Adapter<GoLiveCommentAdapter.ChatViewHolder> {
    private String senderName;
    /**
     * messages must be assigned before the list is laid out, because getItemCount calls size() on
     * it.
     */
    public ArrayList<String> messages;

    public class ChatViewHolder extends RecyclerView.ViewHolder{
        private TextView nameText;
        private TextView commentText;
        private CircleImageView profileImage;

        public ChatViewHolder(@NonNull View itemView) {
            super(itemView);

            profileImage = (CircleImageView) itemView.findViewById(R.id.iv_live_user_profile_pic);
            // A new holder starts with a transparent avatar and empty texts.
            profileImage.setImageResource(android.R.color.transparent);
            nameText = (TextView) itemView.findViewById(R.id.tv_live_user_name);
            commentText = (TextView) itemView.findViewById(R.id.tv_live_user_comment);
            commentText.setText("");
            nameText.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_comment_recycle_list, parent,false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        // Without ":", the text is a name or a bare comment: "sam_7" shows the name "sam", "hi~x"
        // shows the comment "hi", and anything else shows as the comment. Both texts are cleared
        // first because only one of them is then set.
        if (!messages.get(position).contains(":")) {
            holder.nameText.setText("");
            holder.commentText.setText("");
            if(messages.get(position).contains("_")){
                holder.nameText.setText(messages.get(position).split("_")[0]);
            } else if(messages.get(position).contains("~")){
                holder.commentText.setText(messages.get(position).split("~")[0]);
            } else {
                holder.commentText.setText(messages.get(position));
            }
        } else {
            String[] MESSAGE = messages.get(position).split("~");
            if(messages.get(position).contains("~")){
                // The name is the third "~"-separated part, if any; for "a:hi~x~Bob~url" the name is
                // "Bob", the avatar comes from "url" and the comment is "hi".
                holder.nameText.setText(MESSAGE.length > 2 ? MESSAGE[2] : "");
                // The avatar changes only when there is a fourth part. A non-empty URL loads with
                // user_profile as the fallback, and an empty one shows the user drawable;
                // otherwise the holder keeps its last picture.
                if(MESSAGE.length > 3){
                    if(MESSAGE[3].length()>0){
                        ImageUtils.loadImageWithCallback(holder.profileImage, MESSAGE[3], R.drawable.user_profile, null);
                    } else {
                        ImageUtils.loadImageResource(holder.profileImage, R.drawable.user);
                    }
                }
                // The comment is the text between the first and second ":" of the first part, so
                // "a:hi:x" gives "hi".
                holder.commentText.setText(MESSAGE[0].split(":").length > 1 ? MESSAGE[0].split(":")[1] : "");
            } else {
                // For "sam_7:hello" the name becomes "Sam" and the comment "hello"; any text after
                // a second ":" is dropped.
                String[] msgStr = messages.get(position).split(":");
                // A text such as "sam:" splits into one part, so neither view is set and the
                // holder keeps its previous texts.
                if (msgStr.length > 1) {
                    if (msgStr[0].contains("_")) {
                        senderName = msgStr[0].split("_")[0];
                        msgStr[0] = senderName;
                    }
                    if (msgStr[0].length() > 0) {
                        // The first letter is capitalised; an empty name before ":" is shown as it is.
                        senderName = msgStr[0].substring(0, 1).toUpperCase() + msgStr[0].substring(1);
                    } else {
                        senderName = msgStr[0];
                    }
                    holder.nameText.setText(senderName);
                    holder.commentText.setText(msgStr[1]);
                }
            }
        }
    }
}
