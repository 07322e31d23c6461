/*
 * Extension that loads an image URL into an ImageView using Glide.
 */
package com.jaltanex.celeb.activity

import android.widget.ImageView

import com.bumptech.glide.Glide

fun ImageView.loadPhoto(photo: String) {
    Glide.with(context)
            .load(photo)
            .into(this)
}
