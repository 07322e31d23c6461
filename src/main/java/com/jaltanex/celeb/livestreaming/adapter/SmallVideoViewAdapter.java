/*
 * Builds the small-video list from a map of uid to SurfaceView, leaving out the uid shown large.
 * Each surface is hosted in a FrameLayout cell built in code. The constructor and notifyUiChanged
 * both rebuild the list through setUsers, and notifyUiChanged then redraws every cell. Binding
 * moves a surface out of any current parent before adding it. A tap reports the cell and its user
 * to the listener. getItemId returns the uid, which RecyclerView uses only when stable ids are
 * turned on.
 */
package com.jaltanex.celeb.livestreaming.adapter;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.livestreaming.listener.VideoViewEventListener;
import com.jaltanex.celeb.livestreaming.model.UserStatusData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dock of small videos: every user's surface except the one shown large (the excepted uid).
 */
public class SmallVideoViewAdapter extends RecyclerView.Adapter<SmallVideoViewAdapter.VideoHolder> {

    private final Context context;
    private final VideoViewEventListener listener;
    private final List<UserStatusData> users = new ArrayList<>();
    /**
     * Kept so the owner can ask which uid is currently shown large.
     */
    private int exceptedUid;

    public SmallVideoViewAdapter(Context context, int exceptedUid, HashMap<Integer, SurfaceView> uids, VideoViewEventListener listener) {
        this.context = context;
        this.listener = listener;
        setUsers(uids, exceptedUid);
    }

    public int getExceptedUid() {
        return exceptedUid;
    }

    /**
     * Status and volume maps are not shown in the dock.
     */
    public void notifyUiChanged(HashMap<Integer, SurfaceView> uids, int exceptedUid, HashMap<Integer, Integer> status, HashMap<Integer, Integer> volume) {
        setUsers(uids, exceptedUid);
        notifyDataSetChanged();
    }

    /**
     * The order follows the HashMap's iteration order, not join order. Example: uids 1, 2 and 3
     * with exceptedUid 2 leave users 1 and 3. The key is unboxed for the comparison, so a null key
     * would throw.
     */
    private void setUsers(HashMap<Integer, SurfaceView> uids, int exceptedUid) {
        this.exceptedUid = exceptedUid;
        users.clear();
        for (Map.Entry<Integer, SurfaceView> entry : uids.entrySet()) {
            if (entry.getKey() != exceptedUid) {
                users.add(new UserStatusData(entry.getKey(), entry.getValue()));
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The uid widened to long.
        return users.get(position).uid;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(context);
        // The cell fills the width, and its height is a third of the parent's current width: a
        // 900px parent gives 300px cells.
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getWidth() / 3));
        return new VideoHolder(frame);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        holder.bind(users.get(position), listener);
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {
        final FrameLayout frame;

        public VideoHolder(FrameLayout frame) {
            super(frame);
            this.frame = frame;
        }

        /**
         * A surface has one parent, so it leaves the cell that showed it before.
         */
        public void bind(final UserStatusData user, final VideoViewEventListener listener) {
            // addView throws IllegalStateException for a view that still has a parent. The surface
            // may still sit in the large view or another cell, so it is detached first.
            if (user.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) user.view.getParent()).removeView(user.view);
            }
            // Empties the cell first, so a recycled cell never holds two surfaces.
            frame.removeAllViews();
            frame.addView(user.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener just makes taps do nothing.
                    if (listener != null) {
                        listener.onItemClick(v, user);
                    }
                }
            });
        }
    }
}
