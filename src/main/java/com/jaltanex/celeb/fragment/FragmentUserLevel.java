/*
 * Shows the fragment_user_level layout as a fragment's view, holding no data or state.
 */
package com.jaltanex.celeb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jaltanex.celeb.R;

public class FragmentUserLevel extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passing false lets the fragment manager, not the inflater, add the view to the
        // container.
        return inflater.inflate(R.layout.fragment_user_level, container, false);
    }
}
