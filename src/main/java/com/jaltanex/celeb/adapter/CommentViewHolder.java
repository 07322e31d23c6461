/*
 * Holds the views of one comment row, looked up once in the constructor and filled by bind. bind
 * shows the name or "Anonymous" and the age text. It then shows either the loaded picture or a red
 * circle with the first letter, and either the text in a bordered bubble or a sticker image that
 * Glide loads from the comment value.
 */
package com.jaltanex.celeb.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaltanex.celeb.R;
import com.jaltanex.celeb.commonclasses.CircularTextView;
import com.jaltanex.celeb.utils.ImageUtils;
import com.razrcorp.customui.CircleImageView;

/**
 * One comment or reply row: the writer's picture or initial, name, age, and the text or sticker.
 */
class CommentViewHolder extends RecyclerView.ViewHolder {

    final CircleImageView userImage;
    final CircularTextView initialsView;
    final TextView userNameText, dateTimeText, chatText, replyText;
    final ImageView stickerImage;
    final LinearLayout commentContainer;

    CommentViewHolder(@NonNull View itemView) {
        super(itemView);
        userImage = itemView.findViewById(R.id.imgUser);
        initialsView = itemView.findViewById(R.id.circularTextView);
        userNameText = itemView.findViewById(R.id.txtUserName);
        dateTimeText = itemView.findViewById(R.id.tvDateTime);
        chatText = itemView.findViewById(R.id.chat_text);
        stickerImage = itemView.findViewById(R.id.iv_chat_image_reply);
        commentContainer = itemView.findViewById(R.id.ll_comment);
        replyText = itemView.findViewById(R.id.tv_reply);
    }

    void bind(String name, String picture, String comment, String type, String age) {
        // An empty name counts as missing, the same as null.
        boolean named = name != null && name.length() > 0;
        userNameText.setText(named ? name : "Anonymous");
        dateTimeText.setText(age == null ? "" : age);
        if (picture != null && picture.length() > 0) {
            // Both branches set both views' visibility because a recycled holder may still show
            // the previous row's state.
            initialsView.setVisibility(View.GONE);
            userImage.setVisibility(View.VISIBLE);
            ImageUtils.loadImage(userImage, picture);
        } else {
            userImage.setVisibility(View.GONE);
            initialsView.setVisibility(View.VISIBLE);
            initialsView.setStrokeWidth(1);
            initialsView.setStrokeColor("#e30613");
            initialsView.setSolidColor("#e30613");
            // A name "river" shows "r", and a nameless writer shows "A", matching the "Anonymous"
            // label.
            initialsView.setText(named ? name.substring(0, 1) : "A");
        }
        // Only the exact type "stickers" counts; null or any other type is shown as text. For
        // stickers the comment string is the image source.
        boolean sticker = "stickers".equals(type);
        chatText.setVisibility(sticker ? View.GONE : View.VISIBLE);
        stickerImage.setVisibility(sticker ? View.VISIBLE : View.GONE);
        // Resource 0 clears the border so the sticker is drawn without the text bubble.
        commentContainer.setBackgroundResource(sticker ? 0 : R.drawable.linear_border_comment);
        if (sticker) {
            Glide.with(itemView).load(comment).into(stickerImage);
        } else {
            chatText.setText(comment);
        }
    }
}
