/*
 * GridVideoViewContainer passes one such listener to each cell it binds, together with that cell's
 * UserStatusData.
 */
package com.jaltanex.celeb.livestreaming.listener;

import android.view.View;

/**
 * A tap on one user's video view.
 */
public interface VideoViewEventListener {
    void onItemClick(View v, Object item);
}
