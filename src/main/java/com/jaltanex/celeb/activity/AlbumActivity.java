/*
 * Requests the first 100 items of one bucket, turns each into a BucketContentsData tagged with the
 * bucket code, and shows them as pages of a ViewPager with a position counter. A tapped page opens
 * the purchase dialog. A successful purchase marks that item unlocked and rebuilds the pages at
 * the same position.
 */
package com.jaltanex.celeb.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.adapter.FragmentSwipeAdapterCopy;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.interfaces.ContentPurchaseResponse;
import com.jaltanex.celeb.models.BucketInnerContent;
import com.jaltanex.celeb.models.MenuBucket;
import com.jaltanex.celeb.models.sqlite.BucketContentsData;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.Utils;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * The photos and videos of one album (extras BUCKET_ID, BUCKET_CODE, PARENT_ID, TITLE_ALBUM) as
 * swipeable pages; a locked page is unlocked with coins.
 */
public class AlbumActivity extends RazrActivity implements ClickItemPosition, ContentPurchaseResponse {

    /**
     * Filled once by the content request; the adapter and the counter both read it, so page
     * positions are indexes into it.
     */
    private final ArrayList<BucketContentsData> contents = new ArrayList<>();
    private ViewPager pager;
    private TextView counterText;
    private String bucketCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        ((TextView) findViewById(R.id.tv_album_title)).setText(getIntent().getStringExtra("TITLE_ALBUM"));
        findViewById(R.id.iv_album_back).setOnClickListener(v -> finish());
        counterText = findViewById(R.id.tv_album_counter);
        pager = findViewById(R.id.vp_album);
        // Swipes keep the counter in step; showPages sets it directly for the page it opens.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCounter(position);
            }
        });
        bucketCode = getIntent().getStringExtra("BUCKET_CODE");
        // Only page 1 with 100 items per page is requested, so an album shows at most 100 items.
        ApiClient.getApi().getContentsList("YOUR_ARTIST_ID", "android", getIntent().getStringExtra("BUCKET_ID"),
                getIntent().getStringExtra("PARENT_ID"), 1, 100, "1.0.0").enqueue(new RestCallBack<MenuBucket>() {
            @Override
            public void onSuccess(Response<MenuBucket> response) {
                MenuBucket body = response.body();
                // Any missing part of the response shows a toast and leaves the pager without an
                // adapter.
                if (body == null || body.status_code != 200 || body.data == null || body.data.list == null) {
                    Utils.showToast(AlbumActivity.this, body == null || body.message == null ? getString(R.string.str_something_wrong) : body.message);
                    return;
                }
                for (BucketInnerContent content : body.data.list) {
                    contents.add(Utils.toBucketContentsData(null, bucketCode, "1", content));
                }
                showPages(0);
            }

            @Override
            public void onError(int errorCode, String error) {
                Utils.showToast(AlbumActivity.this, error);
            }
        });
    }

    private void showPages(int position) {
        // A new adapter is built each time so every page is redrawn from contents, for example
        // after an unlock.
        pager.setAdapter(new FragmentSwipeAdapterCopy(this, contents, this));
        pager.setCurrentItem(position);
        showCounter(position);
    }

    private void showCounter(int position) {
        // Positions count from 0 and the counter from 1: the third page of 10 items shows 3 and
        // 10.
        counterText.setText(getString(R.string.str_album_counter, position + 1, contents.size()));
    }

    /**
     * A tap on a page's lock offers to unlock that page.
     */
    @Override
    public void onItemClick2(int touch, int position, Object object) {
        // Taps in quick succession are dropped, so only one purchase dialog opens.
        if (!Utils.isDoubleClick()) {
            Utils.showPurchaseDialog(this, contents.get(position), position, this);
        }
    }

    @Override
    public void onPurchaseResult(boolean status, int position) {
        if (status) {
            // Only the local copy is marked unlocked; showPages then redraws at the same position
            // so the user stays on the page.
            contents.get(position).locked = "false";
            showPages(position);
        }
    }
}
