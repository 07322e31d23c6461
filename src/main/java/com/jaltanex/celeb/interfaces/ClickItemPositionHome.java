/*
 * Click callback used by SecondLevelAdapter: it gets a touch code, the position, the clicked item
 * and a Callback for redrawing that row.
 */
package com.jaltanex.celeb.interfaces;

import com.jaltanex.celeb.homepage.SecondLevelAdapter;
import com.jaltanex.celeb.models.sqlite.BucketContentsData;

public interface ClickItemPositionHome {
    void onItemClickHome(int touch, int position, BucketContentsData listdata, SecondLevelAdapter.Callback callback);
}
