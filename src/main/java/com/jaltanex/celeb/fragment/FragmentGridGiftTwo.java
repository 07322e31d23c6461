package com.jaltanex.celeb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.adapter.FragmentStickerAdapter;
import com.jaltanex.celeb.interfaces.OnGiftSelectedTwo;
import com.jaltanex.celeb.models.GridItemsCopy;
import com.jaltanex.celeb.utils.ImageUtils;

public class FragmentGridGiftTwo extends Fragment {

    public GridItemsCopy[] items = new GridItemsCopy[]{};
    public Activity activity;
    public OnGiftSelectedTwo listener;
    public GridView gridView;
    public FragmentStickerAdapter adapter;

    public FragmentGridGiftTwo() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("items", items);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment the system rebuilt with the empty constructor gets its saved items back, and
        // its host activity, when it takes the selection, as activity and listener.
        if (activity == null && savedInstanceState != null && getActivity() instanceof OnGiftSelectedTwo) {
            items = (GridItemsCopy[]) savedInstanceState.getSerializable("items");
            activity = getActivity();
            listener = (OnGiftSelectedTwo) getActivity();
        }
        // The adapter and click listener are only set up when an activity is known; otherwise the
        // grid stays empty with no click handling.
        if (activity != null) {
            adapter = new FragmentStickerAdapter(activity, items);
            if (gridView != null) {
                gridView.setAdapter(adapter);
            }

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener is told about the selected item first, then the tapped cell
                    // bounces, then the grid redraws.
                    listener.onGiftSelected(adapter.getItem(position));
                    updateItemView(view, position);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_grid_gift, container, false);
        gridView = (GridView) v.findViewById(R.id.gv_gift_grid);

        return v;
    }

    public final void updateItemView(Object view, int position) {
        // Child views are indexed from the first visible item, not from the adapter start
        ViewGroup vg = (ViewGroup) gridView.getChildAt(position - gridView.getFirstVisiblePosition());
        int childCount = vg.getChildCount();
        // Only the first child is checked, and it bounces only when it is an ImageView; other
        // layouts get no animation.
        if (vg.getChildAt(0) instanceof ImageView) {
            ImageUtils.bounceView(vg.getChildAt(0));
        }
    }

    /**
     * Items, activity and listener set here are read later in onActivityCreated when the adapter
     * is built.
     */
    public FragmentGridGiftTwo(GridItemsCopy[] mGridItems, Activity activity, OnGiftSelectedTwo listener) {
        super();
        this.items = mGridItems;
        this.activity = activity;
        this.listener = listener;
    }
}
