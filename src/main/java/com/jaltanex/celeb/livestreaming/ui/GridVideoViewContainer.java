/*
 * Rebuilds the whole grid on each initViewContainer call. The uid-to-surface map becomes an
 * ordered UserStatusData list, the span count and cell height are fixed from the user count, and a
 * new adapter binds each cell through SmallVideoViewAdapter.VideoHolder with the shared tap
 * listener.
 */
package com.jaltanex.celeb.livestreaming.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.livestreaming.adapter.SmallVideoViewAdapter;
import com.jaltanex.celeb.livestreaming.listener.VideoViewEventListener;
import com.jaltanex.celeb.livestreaming.model.UserStatusData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main video area: one user fills it, more share it in two columns, the local user first.
 */
public class GridVideoViewContainer extends RecyclerView {

    /**
     * Shared with the adapter by reference; initViewContainer clears and refills this same list.
     */
    private final List<UserStatusData> users = new ArrayList<>();
    private VideoViewEventListener listener;

    public GridVideoViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemEventHandler(VideoViewEventListener listener) {
        this.listener = listener;
    }

    public UserStatusData getItem(int position) {
        // Positions follow grid order, with the local user at 0; an index outside the list throws
        // IndexOutOfBoundsException.
        return users.get(position);
    }

    public void initViewContainer(Context context, int localUid, HashMap<Integer, SurfaceView> uids) {
        users.clear();
        for (Map.Entry<Integer, SurfaceView> entry : uids.entrySet()) {
            // The local uid goes to index 0 and the others are appended in HashMap order, which is
            // not fixed: for uids 5, 3 and 9 with local 3, the list starts with 3, followed by 5
            // and 9 in whatever order the map yields.
            users.add(entry.getKey() == localUid ? 0 : users.size(), new UserStatusData(entry.getKey(), entry.getValue()));
        }
        // Rounds up, so 1 or 2 users make 1 row, 3 or 4 make 2, and 5 make 3.
        final int rows = (users.size() + 1) / 2;
        setLayoutManager(new GridLayoutManager(context, users.size() > 1 ? 2 : 1));
        setAdapter(new Adapter<SmallVideoViewAdapter.VideoHolder>() {
            @NonNull
            @Override
            public SmallVideoViewAdapter.VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout frame = new FrameLayout(parent.getContext());
                // With 5 users on a 900-pixel-tall grid each cell is 300 pixels; with one row, or
                // before the grid is measured, cells fill the parent.
                int height = rows > 1 && getHeight() > 0 ? getHeight() / rows : ViewGroup.LayoutParams.MATCH_PARENT;
                frame.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                return new SmallVideoViewAdapter.VideoHolder(frame);
            }

            @Override
            public void onBindViewHolder(@NonNull SmallVideoViewAdapter.VideoHolder holder, int position) {
                holder.bind(users.get(position), listener);
            }

            @Override
            public int getItemCount() {
                return users.size();
            }
        });
    }
}
