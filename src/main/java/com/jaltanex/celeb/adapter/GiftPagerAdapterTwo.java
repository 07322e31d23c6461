/*
 * Serves a caller-supplied list of FragmentGridGiftTwo pages to a ViewPager through
 * FragmentStatePagerAdapter. Page count and order follow that list, which is held by reference.
 */
package com.jaltanex.celeb.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jaltanex.celeb.fragment.FragmentGridGiftTwo;

import java.util.List;

public class GiftPagerAdapterTwo extends FragmentStatePagerAdapter {

    private List<FragmentGridGiftTwo> fragments;

    public GiftPagerAdapterTwo(FragmentManager fm,List<FragmentGridGiftTwo> fragments) {
        super(fm);
        this.fragments=fragments;

    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

}
