/*
 * Immutable pair of a uid and its SurfaceView, built by GridVideoViewContainer for each grid cell.
 */
package com.jaltanex.celeb.livestreaming.model;

import android.view.SurfaceView;

/**
 * One user in a video list: the uid and the surface its video renders into.
 */
public class UserStatusData {
    public final int uid;
    public final SurfaceView view;

    public UserStatusData(int uid, SurfaceView view) {
        this.uid = uid;
        this.view = view;
    }
}
