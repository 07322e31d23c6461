/*
 * Shows the fragment_user_exp layout as a fragment's view, with no state or logic of its own.
 */
package com.jaltanex.celeb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jaltanex.celeb.R;

public class FragmentUserExp extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment manager.
        return inflater.inflate(R.layout.fragment_user_exp, container, false);
    }
}
