package com.jaltanex.celeb.interfaces;

import com.jaltanex.celeb.models.sqlite.GoLiveGiftsItem;

/**
 * Lets a listener learn which live gift was chosen.
 */
public interface OnGiftSelectedTwo {
    /**
     * Helpful to know which gift is clicked.
     *
     * @param goLiveGiftsItem {@link GoLiveGiftsItem}
     */
    void onGiftSelected(GoLiveGiftsItem goLiveGiftsItem);
}
