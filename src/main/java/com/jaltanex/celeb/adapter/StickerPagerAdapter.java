/*
 * Serves a fixed list of FragmentStickers instances to a pager, one per page. The page count is
 * the list size, and the pager asks for page N by getting the Nth fragment.
 */
package com.jaltanex.celeb.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jaltanex.celeb.fragment.FragmentStickers;

import java.util.List;

public class StickerPagerAdapter extends FragmentStatePagerAdapter {


    public List<FragmentStickers> stickers;

    public StickerPagerAdapter(FragmentManager fm, List<FragmentStickers> stickers) {
        super(fm);
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return this.stickers.size();
    }

    @Override
    public Fragment getItem(int position) {
       return this.stickers.get(position);
    }


}
