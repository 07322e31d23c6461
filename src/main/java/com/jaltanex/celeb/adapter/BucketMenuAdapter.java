/*
 * Pager adapter that serves a caller-built fragment list as pages. The list is kept by reference,
 * so count and pages follow later changes to it.
 */
package com.jaltanex.celeb.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * One page per menu bucket, in the order of the fragment list.
 */
public class BucketMenuAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Fragment> fragments;

    public BucketMenuAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments, int behavior) {
        super(fragmentManager, behavior);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The same stored instance comes back each time the state adapter asks again for a page it
        // destroyed.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
