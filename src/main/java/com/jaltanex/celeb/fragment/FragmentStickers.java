package com.jaltanex.celeb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.adapter.FragmentStickerAdapter;
import com.jaltanex.celeb.interfaces.OnGiftSelectedTwo;
import com.jaltanex.celeb.models.GridItemsCopy;

/**
 * Shows a 4-column grid of sticker items and passes the tapped item to the listener. Items,
 * context and listener are set by the three-argument constructor.
 */
public class FragmentStickers extends Fragment {

    public GridItemsCopy[] items = new GridItemsCopy[]{};
    public GridView gridView;
    public FragmentStickerAdapter adapter;
    public Context context;
    public OnGiftSelectedTwo listener;


    /**
     * No-arg constructor leaves context null. When the system rebuilds the fragment with it, the
     * items saved in onSaveInstanceState come back and a host activity that takes the selection
     * becomes context and listener again.
     */
    public FragmentStickers() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("items", items);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (context == null && savedInstanceState != null && getActivity() instanceof OnGiftSelectedTwo) {
            items = (GridItemsCopy[]) savedInstanceState.getSerializable("items");
            context = getActivity();
            listener = (OnGiftSelectedTwo) getActivity();
        }
        // Without a context nothing is wired, so taps on the grid do nothing.
        if (context != null) {
            adapter= new FragmentStickerAdapter(context,items);
            if (gridView!=null){
                gridView.setAdapter(adapter);
            }
            // Runs outside the gridView null check above, so it relies on onCreateView having set
            // gridView first.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes the adapter built from items; listener must be non-null by
                    // the time a tap arrives.
                    listener.onGiftSelected(adapter.getItem(position));
                }
            });

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid_gift,container,false);

        gridView=view.findViewById(R.id.gv_gift_grid);
        // Column count is fixed here rather than in the layout.
        gridView.setNumColumns(4);
        return view;
    }

    public FragmentStickers(GridItemsCopy[] items, Context context, OnGiftSelectedTwo listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }
}
