/*
 * Shows the paged comments for one content item, lets the user post text comments picked from
 * suggestions and sticker comments paid in coins, and caches fetched comments and stickers in
 * SQLite for offline use. onCreate reads the intent extras, then initViews builds the views and
 * either loads page one from the network or fills the list from the local cache, then fetches
 * stickers and installs listeners. Scrolling near the end raises isLoading, advances currentPage
 * and calls fetchCommentPage, whose callbacks clear the flag and step the page back on failure.
 * Text and sticker posts both set or read commentText and clear isSubmitting, and each successful
 * post goes through addLocalComment, which puts the new row at the top of the adapter and into the
 * cache. Sticker strip visibility follows Appconstants.flagG wherever the gift panel closes.
 */
package com.jaltanex.celeb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.adapter.FragmentChatAdapter;
import com.jaltanex.celeb.adapter.FragmentUpfrontStickerAdapter;
import com.jaltanex.celeb.adapter.StickerPagerAdapter;
import com.jaltanex.celeb.adapter.SuggestionsAdapter;
import com.jaltanex.celeb.commonclasses.Appconstants;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.fragment.FragmentStickers;
import com.jaltanex.celeb.interfaces.ContentPurchaseResponse;
import com.jaltanex.celeb.interfaces.OnGiftSelectedTwo;
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback;
import com.jaltanex.celeb.models.BucketInnerContent;
import com.jaltanex.celeb.models.Comment;
import com.jaltanex.celeb.models.CommentList;
import com.jaltanex.celeb.models.GridItemsCopy;
import com.jaltanex.celeb.models.ResponseBean;
import com.jaltanex.celeb.models.gifts.GiftsAllPackages;
import com.jaltanex.celeb.models.gifts.GiftsPackItem;
import com.jaltanex.celeb.models.sqlite.CommentsListInfo;
import com.jaltanex.celeb.models.sqlite.GoLiveGiftsItem;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.PostApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.MoEngageUtil;
import com.jaltanex.celeb.utils.PaginationScrollListener;
import com.jaltanex.celeb.utils.SqliteDBHandler;
import com.jaltanex.celeb.utils.Utils;
import com.razrcorp.customui.pagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen for one content item's comments; it is its own pagination callback, click listener, gift
 * selection target and purchase result receiver, so the sticker adapters and fragments report back
 * into this instance.
 */
public class CommentsActivity extends RazrActivity implements PaginationAdapterCallback,View.OnClickListener, OnGiftSelectedTwo, ContentPurchaseResponse {

    private final String TAG = CommentsActivity.class.getSimpleName();
    private Context context;
    private RecyclerView commentsRecycler,upfrontStickerList;
    private LinearLayout errorLayout,
            giftsLikeComment, coinLayout;
    private RelativeLayout stickersDelayLayout, stickersLayout;
    private Button retryButton;
    private TextView errorText, coinsBalance, noCommentsText, delayText;
    private ProgressBar mainProgress, delayProgress;
    private FragmentChatAdapter chatAdapter;
    private LinearLayoutManager layoutManager;
    private CirclePageIndicator pagerIndicator;
    private ViewPager giftViewPager;
    private String commentText="";
    /**
     * Raw items of the most recent page only; each successful response replaces it rather than
     * appending.
     */
    private ArrayList<CommentList> commentList = new ArrayList<>();
    /**
     * Display and cache rows built from the most recent page; recreated per response so rows from
     * earlier pages are never passed to the adapter twice.
     */
    private List<CommentsListInfo> commentsInfoList = new ArrayList<>();
    /**
     * Set by submitComment before a text post and cleared by either post callback, so taps during
     * an in-flight post are ignored.
     */
    private boolean isSubmitting;
    private String authToken, bucketId, bucketCode;
    /**
     * Reused for every text post; put() overwrites the same three keys each time, so no stale
     * values carry over.
     */
    private HashMap<String, String> postParams = new HashMap<>();

    /*Pagination Variables*/
    private final int firstPage = 1;
    /**
     * True from the moment a scroll-triggered fetch starts until its callback runs; the scroll
     * listener reads it to avoid overlapping requests.
     */
    private boolean isLoading = false;
    /**
     * Once true the scroll listener stops asking for pages; only loadFirstPage resets it, and only
     * when it finds existing rows to clear.
     */
    private boolean isLastPage = false;
    /**
     * Number of comments requested per page; loadFirstPage also compares currentPage against it.
     */
    private int pageSize = 5;
    private int currentPage = firstPage;
    /**
     * Evaluated once when the activity object is constructed; onPurchaseResult later forces it to
     * true.
     */
    boolean coinsDisplayed = Utils.shouldShowCoins();
    private String screenName = "Comment Screen";
    private Call<Comment> commentCall;
    /**
     * Static, so the price from the last successful sticker fetch carries over to later instances;
     * "0" until then, and passed to the coins screen as is.
     */
    private static String stickersPrice = "0";
    /**
     * Static cache of the sticker list; when non-empty, fetchStickers reuses it and skips the
     * network request entirely.
     */
    private static List<GoLiveGiftsItem> premiumStickers;
    /**
     * Horizontal manager for the upfront sticker row, created at field initialisation and attached
     * in initViews.
     */
    private LinearLayoutManager upfrontLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    private String contentId;
    private ImageView backButton;
    /**
     * Static and overwritten from the intent in each onCreate, so the most recently created
     * instance decides what it holds.
     */
    public static ArrayList<BucketInnerContent> contentObjects;
    public static int selectedPosition;
    /**
     * Only consulted in onBackPressed, which clears it and copies the POSITION extra into
     * Appconstants.defaultIndex.
     */
    boolean positionChanged=false;

    /**
     * Requests currentPage and appends its rows to the adapter. The caller must already have
     * advanced currentPage and raised isLoading; for example, if the request for page 3 fails,
     * currentPage drops back to 2 so the next scroll asks for 3 again.
     */
    private void fetchCommentPage() {
        if (Utils.isNetworkAvailable(context)) {
            mainProgress.setVisibility(View.VISIBLE);

            commentCall = ApiClient.getApi().getComments(
                    "YOUR_ARTIST_ID",
                    "android",
                    contentId,
                    currentPage,
                    pageSize,
                    "1.0.0"
            );

            commentCall.enqueue(new RestCallBack<Comment>() {
                @Override
                public void onSuccess(Response<Comment> response) {
                    mainProgress.setVisibility(View.GONE);
                    isLoading = false;

                    // A null body and an empty list both land in the else branch, which ends
                    // pagination.
                    if (response.body() != null && response.body().data.list.size() > 0) {
                        noCommentsText.setVisibility(View.GONE);
                        commentList = response.body().data.list;

                        commentsInfoList = new ArrayList<>();
                        for (int pos = 0; pos < commentList.size(); pos++) {
                            CommentsListInfo temp = new CommentsListInfo();
                            temp.bucketId = bucketId;
                            temp.contentId = contentId;
                            temp._id = commentList.get(pos)._id;
                            temp.comment = commentList.get(pos).comment;
                            temp.type = commentList.get(pos).type;
                            temp.date_diff_for_human = commentList.get(pos).date_diff_for_human;
                            temp.status = commentList.get(pos).status;
                            temp.replied_by = commentList.get(pos).replied_by;
                            temp.commented_by = commentList.get(pos).commented_by;

                            // When the user object is absent the name, email, picture and gender
                            // fields keep whatever defaults CommentsListInfo gives them.
                            if (commentList.get(pos).user != null) {
                                temp.email = commentList.get(pos).user.email != null ? commentList.get(pos).user.email : "";
                                temp.first_name = commentList.get(pos).user.first_name != null ? commentList.get(pos).user.first_name : "";
                                temp.last_name = commentList.get(pos).user.last_name != null ? commentList.get(pos).user.last_name : "";
                                temp.picture = commentList.get(pos).user.picture != null ? commentList.get(pos).user.picture : "";
                                temp.gender = commentList.get(pos).user.gender != null ? commentList.get(pos).user.gender : "";
                            }
                            // Comments without stats count as having zero replies.
                            if (commentList.get(pos).stats != null) {
                                temp.replies = commentList.get(pos).stats.replies;
                            } else {
                                temp.replies = 0;
                            }
                            // Rows with empty comment text are left out of both the adapter and
                            // the cache.
                            if (temp.comment.length()>0){
                                commentsInfoList.add(temp);
                                SqliteDBHandler.getInstance().insert(8, temp);
                            }

                        }
                        if (commentsInfoList.size() > 0) {
                            chatAdapter.addAll(commentsInfoList);
                        }

                        // Pagination stops when the page just loaded equals the server's total;
                        // with a total of 4, loading page 4 sets isLastPage and no page 5 is
                        // requested.
                        if (currentPage == response.body().data.paginate_data.total)
                            isLastPage = true;

                        Utils.logEvent(screenName, "API Pagination Number " + currentPage, "Success");

                        Log.v(TAG, " CurrentPage: " + currentPage + " TOTAL_PAGES : " + response.body().data.paginate_data.total);

                    } else {
                        // An empty or missing page is treated as the end of the list.
                        isLastPage = true;
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    mainProgress.setVisibility(View.GONE);
                    isLoading = false;
                    // Undoes the increment made in loadMoreItems so the failed page is requested
                    // again on the next scroll.
                    currentPage -= 1;

                    Utils.logEvent(screenName, "API Pagination Number " + currentPage, errorMsg);

                    // The empty-state text appears only if nothing at all is on screen, so earlier
                    // pages stay visible after a failed later page.
                    if (chatAdapter.getItemCount() == 0) {
                        noCommentsText.setVisibility(View.VISIBLE);
                    }


                }
            });

        } else {
            // Offline: no request is made, so the flag and page counter are rolled back here
            // instead of in a callback.
            Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
            isLoading = false;
            currentPage -= 1;
        }
    }

    /**
     * Wires the back button, scroll-driven paging and the "more stickers" text; called from
     * initViews after the adapter and layout manager exist, since the scroll listener is built on
     * layoutManager.
     */
    private void setupListeners() {
        backButton.setOnClickListener(this);
        commentsRecycler.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            public void loadMoreItems() {
                // isLoading is raised before the request, and currentPage is advanced before it,
                // so the listener cannot start a second fetch for the same page. The success
                // and error callbacks clear isLoading again, and a failed page moves currentPage
                // back, so a later scroll asks for it again.
                isLoading = true;
                currentPage += 1;

                fetchCommentPage();

            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        // The "more" text uses the same open/close logic as the smiley button.
        findViewById(R.id.tv_stickers_more).setOnClickListener(view->{
            toggleStickerPanel();
        });
    }

    /**
     * Closes the gift panel if it is open, restoring the sticker strip according to flagG;
     * otherwise it asks the keyboard to hide first and shows the panel 200 ms later, hiding the
     * sticker strip at the same moment.
     */
    private void toggleStickerPanel() {
        if (giftsLikeComment.getVisibility() == View.VISIBLE) {
            giftsLikeComment.setVisibility(View.GONE);
            if (Appconstants.flagG) {
                stickersLayout.setVisibility(View.VISIBLE);
            } else {
                stickersLayout.setVisibility(View.GONE);
            }
        } else {
            hideKeyboard();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stickersLayout.setVisibility(View.GONE);
                    giftsLikeComment.setVisibility(View.VISIBLE);
                }
            }, 200);
        }
    }

    /**
     * Puts the sticker retry control back to its idle state: label shown, spinner hidden, fully
     * opaque and clickable. Used when no stickers can be shown, so tapping the label (which
     * re-runs fetchStickers) can try again.
     */
    private void restoreDelayButton() {
        delayText.setVisibility(View.VISIBLE);
        delayProgress.setVisibility(View.GONE);
        stickersDelayLayout.setAlpha(1);
        stickersDelayLayout.setClickable(true);
    }


    /**
     * Each suggestion tapped becomes commentText and is posted as a "text" comment; logged-out
     * users go to login instead, and nothing is posted without a contentId.
     */
    private void setupSuggestions() {
        RecyclerView suggestionsRecycler = findViewById(R.id.rv_suggestions);
        SuggestionsAdapter suggestionsAdapter = new SuggestionsAdapter(this, commentText -> {
            this.commentText = commentText;

            if (!SingletonUserInfo.getInstance().isLoggedIn()) {
                Utils.openLogin(context);
                return;
            }

            if (contentId != null) {
                submitComment("text");
            }
        });
        suggestionsRecycler.setAdapter(suggestionsAdapter);
    }

    /**
     * While the gift panel is open, any touch outside the footer's visible area closes the panel,
     * shows the sticker strip and consumes the event, so the touch does not also reach the views
     * underneath. Touches inside the footer, and all touches while the panel is closed, are
     * dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        View footer = findViewById(R.id.footer);
        Rect sendCommentRect = new Rect();
        footer.getGlobalVisibleRect(sendCommentRect);

        View bottomSheet = findViewById(R.id.gifts_like_comment);

        if (bottomSheet.getVisibility() == View.VISIBLE && !sendCommentRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {

            bottomSheet.setVisibility(View.GONE);
            stickersLayout.setVisibility(View.VISIBLE);

            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On request code 11 with RESULT_OK, the sticker strip is re-shown or hidden according to
        // flagG; other results are ignored.
        if (resultCode == RESULT_OK && requestCode == 11) {
            if (Appconstants.flagG) {
                stickersLayout.setVisibility(View.VISIBLE);
            } else {
                stickersLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Back is handled in two steps: with the gift panel open it only closes the panel; otherwise
     * it cancels the pending comment request, so its callbacks do not touch views after finishing,
     * and closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (giftsLikeComment.getVisibility() == View.VISIBLE) {
            giftsLikeComment.setVisibility(View.GONE);
            if (Appconstants.flagG) {
                stickersLayout.setVisibility(View.VISIBLE);
            } else {
                stickersLayout.setVisibility(View.GONE);
            }
        } else {
            hideKeyboard();
            if (commentCall != null) {
                commentCall.cancel();
            }
            // When positionChanged is set, the POSITION extra (-1 if absent) is published to
            // Appconstants.defaultIndex before the screen closes.
            if (positionChanged){
                positionChanged=false;
                Appconstants.defaultIndex = getIntent().getIntExtra("POSITION", -1);
            }
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Routes clicks by view id; the back button, the gift panel and the retry label register
        // this listener in setupListeners and initViews.
        switch (view.getId()) {
            case R.id.ed_chat:
                if (giftsLikeComment.getVisibility() == View.VISIBLE) {
                    giftsLikeComment.setVisibility(View.GONE);
                    if (Appconstants.flagG) {
                        stickersLayout.setVisibility(View.VISIBLE);
                    } else {
                        stickersLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.iv_comment_smiley:
                toggleStickerPanel();
                break;
            case R.id.linear_coin:
                // authToken is read in initViews and refreshed on each post; an empty token means
                // the user is sent to login instead of the coins screen.
                if (authToken.length() > 0) {
                    Utils.openCoinsScreen(context, stickersPrice);
                } else {
                    Utils.openLogin(context);
                }
                break;
            // Tapping the retry label repeats the sticker fetch, which uses the static cache
            // first.
            case R.id.tv_delay:
                fetchStickers();
                break;
            // Tapping the panel itself only hides it and leaves the sticker strip as it is.
            case R.id.gifts_like_comment:
                giftsLikeComment.setVisibility(View.GONE);
                break;
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.cover_name_initial:
                Intent intent=ProfileActivityNew.createIntent();
                startActivity(intent);
                break;
            default:

        }
    }

    /**
     * context must be assigned before initViews runs, because initViews uses it for the network
     * check and the adapter; the extras must be read before initViews too, since the adapter and
     * the first request need contentId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setupWindow(this);
        setContentView(R.layout.activity_comments);
        context = CommentsActivity.this;

        if (getIntent() != null) {
            contentId = getIntent().getStringExtra("CONTENT_ID");
            bucketId = getIntent().getStringExtra("BUCKET_ID");
            bucketCode = getIntent().getStringExtra("BUCKET_CODE");

            // Stored in static fields, so any code reading CommentsActivity.selectedPosition or
            // contentObjects sees the latest instance's values.
            selectedPosition = getIntent().getIntExtra("SELECTED_POSITION", 0);
            contentObjects = (ArrayList<BucketInnerContent>) getIntent().getExtras().getSerializable("CONTENT_OBJECT");
            Log.v(TAG, " ContentId: " + contentId);
        }
        initViews();
    }

    /**
     * Every return to the screen closes the gift panel so it never reopens over the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.trackScreen(screenName);
        if (giftsLikeComment.getVisibility() == View.VISIBLE) {
            giftsLikeComment.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the saved token, binds every view, attaches the list adapter, loads comments (from the
     * network or the cache), then starts the sticker fetch and installs listeners in that order.
     */
    private void initViews() {
        // Empty string when no token is saved; onClick treats that as logged out.
        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");

        mainProgress = findViewById(R.id.main_progress);
        mainProgress.setVisibility(View.GONE);
        errorLayout = findViewById(R.id.error_layout);
        retryButton = findViewById(R.id.error_btn_retry);
        errorText = findViewById(R.id.error_txt_cause);
        commentsRecycler = findViewById(R.id.recycle_newsComment);
        backButton = findViewById(R.id.imgBack);
        noCommentsText = findViewById(R.id.tvNoComments);

        giftsLikeComment = findViewById(R.id.gifts_like_comment);

        upfrontStickerList=findViewById(R.id.rcv_upfront_sticker);

        stickersDelayLayout = findViewById(R.id.relative_stickers_delay);
        giftsLikeComment.setOnClickListener(this);

        delayText = findViewById(R.id.tv_delay);
        delayText.setOnClickListener(this);

        delayProgress = findViewById(R.id.pb_delay);
        stickersLayout = findViewById(R.id.llStickers);
        coinLayout = findViewById(R.id.linear_coin);
        // The coin layout starts hidden; onPurchaseResult keeps it hidden.
        coinLayout.setVisibility(View.GONE);
        coinsBalance = findViewById(R.id.tvCoinsBalance);
        pagerIndicator = findViewById(R.id.pagerIndicator);
        giftViewPager = findViewById(R.id.vp_gift_grid);


        commentsRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        commentsRecycler.setLayoutManager(layoutManager);

        // The adapter is built with contentId, so the extras read in onCreate must already be set.
        chatAdapter = new FragmentChatAdapter(this, contentId);
        commentsRecycler.setAdapter(chatAdapter);

        upfrontStickerList.setLayoutManager(upfrontLayoutManager);
        upfrontStickerList.setHasFixedSize(true);

        // Online, page one comes from the server; offline, comments for this bucket and content
        // are shown from the cache.
        if (Utils.isNetworkAvailable(context)) {
            loadFirstPage();
        } else {

            // The check covers the whole cache, but only this bucket and content's rows are added,
            // which may be none.
            if (SqliteDBHandler.getInstance().getAll(8) != null && SqliteDBHandler.getInstance().getCount(8) > 0) {
                chatAdapter.addAll(SqliteDBHandler.getInstance().getComments(bucketId, contentId));
            } else {
                restoreDelayButton();
            }
            Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }

        // Runs regardless of connectivity; the fetch's error path falls back to cached stickers or
        // the retry control.
        fetchStickers();
        setupListeners();
        setupSuggestions();
    }

    /**
     * Loads page one afresh, replacing what the adapter shows and what the cache holds for this
     * content. isLoading is not touched here, unlike the scroll path.
     */
    private void loadFirstPage() {
        mainProgress.setVisibility(View.VISIBLE);
        currentPage = firstPage;

        commentCall = ApiClient.getApi()
                .getComments(
                        "YOUR_ARTIST_ID",
                        "android",
                        contentId,
                        currentPage,
                        pageSize,
                        "1.0.0"
                );

        commentCall.enqueue(new RestCallBack<Comment>() {
            @Override
            public void onSuccess(Response<Comment> response) {
                mainProgress.setVisibility(View.GONE);

                if (response.body() != null) {

                    if (response.body().data.list.size() > 0) {
                        noCommentsText.setVisibility(View.GONE);
                        // On a reload the existing rows are cleared first so page one is not shown
                        // twice, and paging is re-enabled.
                        if (chatAdapter.getItemCount() > 0) {
                            commentList.clear();
                            chatAdapter.clear();
                            chatAdapter.notifyDataSetChanged();
                            isLastPage = false;
                        }
                        commentList = response.body().data.list;
                        // Cached rows for this bucket and content are deleted before the fresh
                        // page is inserted, so the cache holds page one plus whatever later pages
                        // are fetched afterwards and any comments posted locally.
                        SqliteDBHandler.getInstance().deleteComments(bucketId, contentId);

                        commentsInfoList = new ArrayList<>();
                        for (int pos = 0; pos < commentList.size(); pos++) {
                            CommentsListInfo temp = new CommentsListInfo();
                            temp.bucketId = bucketId;
                            temp.contentId = contentId;
                            temp._id = commentList.get(pos)._id;
                            temp.comment = commentList.get(pos).comment;
                            temp.type = commentList.get(pos).type;
                            temp.date_diff_for_human = commentList.get(pos).date_diff_for_human;
                            temp.status = commentList.get(pos).status;
                            temp.replied_by = commentList.get(pos).replied_by;
                            temp.commented_by = commentList.get(pos).commented_by;

                            if (commentList.get(pos).user != null) {
                                temp.email = commentList.get(pos).user.email != null ? commentList.get(pos).user.email : "";
                                temp.first_name = commentList.get(pos).user.first_name != null ? commentList.get(pos).user.first_name : "";
                                temp.last_name = commentList.get(pos).user.last_name != null ? commentList.get(pos).user.last_name : "";
                                temp.picture = commentList.get(pos).user.picture != null ? commentList.get(pos).user.picture : "";
                                temp.gender = commentList.get(pos).user.gender != null ? commentList.get(pos).user.gender : "";
                            }
                            if (commentList.get(pos).stats != null) {
                                temp.replies = commentList.get(pos).stats.replies;
                            } else {
                                temp.replies = 0;
                            }
                            if (temp.comment.length()>0){
                                commentsInfoList.add(temp);
                                SqliteDBHandler.getInstance().insert(8, temp);
                            }
                        }
                        if (commentsInfoList.size() > 0) {
                            chatAdapter.addAll(commentsInfoList);
                        }

                        // With currentPage reset to firstPage (1) and pageSize 5, this compares 1
                        // > 5, which is false, so page one leaves isLastPage unchanged.
                        if (currentPage > pageSize) {
                            isLastPage = true;
                        }

                        Utils.logEvent(screenName, "API Pagination Number " + currentPage, "Success");

                        Log.v(TAG, " CurrentPage: " + currentPage + " TOTAL_PAGES : " + pageSize);

                    } else {
                        //no data in response
                        if (SqliteDBHandler.getInstance().getAll(8) != null && SqliteDBHandler.getInstance().getCount(8) > 0) {
                            if (SqliteDBHandler.getInstance().getComments(bucketId, contentId).size() > 0) {
                                chatAdapter.addAll(SqliteDBHandler.getInstance().getComments(bucketId, contentId));
                            } else {
                                noCommentsText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            noCommentsText.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    //body null
                    noCommentsText.setVisibility(View.VISIBLE);
                }
            }

            // A failed first load shows cached comments for this content when there are any;
            // otherwise the empty-state text appears only if the adapter is empty.
            @Override
            public void onError(int errorCode, String errorMsg) {

                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                mainProgress.setVisibility(View.GONE);
                Utils.logEvent(screenName, "API Pagination Number " + currentPage, errorMsg);

                if (SqliteDBHandler.getInstance().getAll(8) != null && SqliteDBHandler.getInstance().getCount(8) > 0) {
                    if (SqliteDBHandler.getInstance().getComments(bucketId, contentId).size() > 0) {
                        chatAdapter.addAll(SqliteDBHandler.getInstance().getComments(bucketId, contentId));
                    } else {
                        noCommentsText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (chatAdapter.getItemCount() == 0) {
                        noCommentsText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Fetches currentPage as it stands; unlike the scroll listener it neither advances the page
     * nor raises isLoading.
     */
    @Override
    public void onLoadMore() {
        fetchCommentPage();
    }


    /**
     * Called by the sticker row and pager pages when a sticker is tapped; a null gift only shows a
     * prompt, and purchaseGift handles login and balance checks.
     */
    @Override
    public void onGiftSelected(GoLiveGiftsItem gift) {
        if (Utils.isNetworkAvailable(context)) {
            if (gift != null) {
                purchaseGift(gift);
            } else {
                Toast.makeText(context, R.string.str_select_gift, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, getString(R.string.error_msg_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both arguments are ignored; any purchase result marks coins as displayed and keeps the coin
     * layout hidden.
     */
    @Override
    public void onPurchaseResult(boolean success, int requestCode) {
        coinsDisplayed = true;
        coinLayout.setVisibility(View.GONE);
    }

    /**
     * Shows stickers from the static cache when it has any; otherwise it fetches them, stores them
     * in memory and SQLite, and renders them. Because the static list survives the activity, a
     * later screen skips the request altogether.
     */
    private void fetchStickers() {

        if (premiumStickers != null && premiumStickers.size() > 0) {
            showStickerPages(context, premiumStickers);
            coinsBalance.setText("Premium stickers - " + stickersPrice);
            return;
        }

        ApiClient.getApi()
                .getGiftsPackages(
                        "YOUR_ARTIST_ID",
                        "android",
                        "all",
                        "stickers",
                        "1.0.0"
                )
                .enqueue(new RestCallBack<GiftsAllPackages>() {

                    @Override
                    public void onSuccess(Response<GiftsAllPackages> giftsAllPackagesResponse) {

                        if (giftsAllPackagesResponse.body() != null) {

                            if (giftsAllPackagesResponse.body().data != null) {
                                // The price and label are updated even when the returned list is
                                // empty.
                                stickersPrice = giftsAllPackagesResponse.body().data.stickers_price;

                                coinsBalance.setText("Premium stickers - " + stickersPrice);

                                if (giftsAllPackagesResponse.body().data.list != null && giftsAllPackagesResponse.body().data.list.size() > 0) {
                                    // Cached stickers are replaced only when the server returns a
                                    // non-empty list, so an empty response keeps the old cache.
                                    SqliteDBHandler.getInstance().deleteGifts("stickers");
                                    premiumStickers = new ArrayList<>();
                                    for (GiftsPackItem packItem : giftsAllPackagesResponse.body().data.list) {
                                        GoLiveGiftsItem stickerItem = new GoLiveGiftsItem();
                                        stickerItem._id = packItem._id;
                                        // Stickers without a photo or thumb keep a null thumb;
                                        // getGiftThumb later turns that into an empty string and
                                        // purchaseGift refuses to send them.
                                        if (packItem.photo != null) {
                                            if (packItem.photo.thumb != null) {
                                                stickerItem.thumb = packItem.photo.thumb;
                                            }
                                        }
                                        stickerItem.coins = packItem.coins;
                                        stickerItem.type = packItem.type;

                                        premiumStickers.add(stickerItem);
                                        SqliteDBHandler.getInstance().insertGift(4, stickerItem);
                                    }
                                    if (premiumStickers.size() > 0) {
                                        showStickerPages(context, premiumStickers);
                                    }
                                }
                                // Runs whenever the body has data, even with no stickers, fading
                                // out the retry control.
                                startDelayAnimation();
                            }
                        }
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        // On failure the cached stickers are shown but not copied into
                        // premiumStickers, so the next call still goes to the network.
                        if (SqliteDBHandler.getInstance().getGifts("stickers") != null && SqliteDBHandler.getInstance().getGifts("stickers").size() > 0) {
                            showStickerPages(context, SqliteDBHandler.getInstance().getGifts("stickers"));
                        } else {
                            restoreDelayButton();
                        }
                        Log.d("Call Gift", "onResponseFailure: " + errorMsg);
                    }
                });
    }

    /**
     * Dims the retry area to half opacity, waits 1 s, fades it to transparent over 1 s, and only
     * then makes it non-clickable, about 2 s in all. It also runs right after a sticker is sent.
     */
    private void startDelayAnimation() {
        stickersDelayLayout.setClickable(true);
        delayText.setVisibility(View.GONE);
        delayProgress.setVisibility(View.VISIBLE);

        stickersDelayLayout.setAlpha(0.5f);
        stickersDelayLayout.animate()
                .alpha(0f)
                .setDuration(1000)
                .setStartDelay(1000)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        stickersDelayLayout.setClickable(false);
                    }
                })
                .start();
    }
    /**
     * Does nothing when no view has focus, since there is no window token to hide from.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Offline taps only show a message and leave isSubmitting unchanged; online taps are dropped
     * while a previous text post is still pending.
     */
    private void submitComment(String type) {
        if (Utils.isNetworkAvailable(context)) {
            if (!isSubmitting) {
                isSubmitting = true;
                postComment(type);
            }
        } else {
            Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends commentText as a comment of the given type. The token is re-read so a login since the
     * screen opened is used. The server gets the trimmed text, while the tracker and the local row
     * use commentText as is.
     */
    private void postComment(String type) {
        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");

        postParams.put("content_id", contentId);
        postParams.put("comment", commentText.trim());
        postParams.put("type", type);

        PostApiClient.getApi()
                .saveComment(
                        authToken,
                        postParams,
                        "1.0.0"
                )
                .enqueue(new RestCallBack<ResponseBean>() {
                    @Override
                    public void onSuccess(Response<ResponseBean> commentAddedResp) {
                        isSubmitting = false;
                        if (commentAddedResp.body() != null) {
                            // Success is judged by status_code inside the body, not by the HTTP
                            // status; other codes show the server's message and add nothing
                            // locally.
                            if (commentAddedResp.body().status_code == 200) {
                                //Tracker
                                MoEngageUtil.trackComment(contentId, bucketCode, commentText, "Success", "");
                                noCommentsText.setVisibility(View.GONE);
                                // The new comment is added locally instead of reloading page one,
                                // and the list scrolls to position 0 where addToTop placed it.
                                addLocalComment(type);
                                commentsRecycler.scrollToPosition(0);
                                hideKeyboard();

                            } else {
                                MoEngageUtil.trackComment(contentId, bucketCode, commentText, "Partial_Success", "status_code " + commentAddedResp.body().status_code);
                                Toast.makeText(context, commentAddedResp.body().message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            MoEngageUtil.trackComment(contentId, bucketCode, commentText, "Partial_Success", "response body null");
                            Toast.makeText(context, commentAddedResp.message(), Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        isSubmitting = false;
                        MoEngageUtil.trackComment(contentId, bucketCode, commentText, "Failed", errorMsg);
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });

    }
    /**
     * Builds a row for a just-posted comment from the current user's profile and puts it at the
     * top of the list and into the cache, so it also shows offline. It has no server _id and its
     * time label is the fixed text "just now".
     */
    private void addLocalComment(String type) {

        CommentsListInfo tempItem = new CommentsListInfo();
        tempItem.bucketId = bucketId;
        tempItem.contentId = contentId;
        tempItem.comment = commentText;
        tempItem.type = type;


        tempItem.email = SingletonUserInfo.getInstance().getUserData().email != null ? SingletonUserInfo.getInstance().getUserData().email : "";
        tempItem.first_name = SingletonUserInfo.getInstance().getUserData().first_name != null ? SingletonUserInfo.getInstance().getUserData().first_name : "";
        tempItem.last_name = SingletonUserInfo.getInstance().getUserData().last_name != null ? SingletonUserInfo.getInstance().getUserData().last_name : "";
        tempItem.picture = SingletonUserInfo.getInstance().getUserData().picture != null ? SingletonUserInfo.getInstance().getUserData().picture : "";
        tempItem.replies = 0;
        tempItem.date_diff_for_human = "just now";

        chatAdapter.addToTop(tempItem);
        SqliteDBHandler.getInstance().insert(8, tempItem);

    }

    /**
     * Returns the gift's thumb, or "" when the gift or its thumb is null or empty; callers treat
     * "" as unusable.
     */
    private String getGiftThumb(GoLiveGiftsItem gift) {
        String failureThumb = "";
        if (gift != null) {
            if (gift.thumb != null && gift.thumb.length() > 0) {
                return gift.thumb;
            }
        }
        return failureThumb;
    }


    /**
     * Starts the screen for one content item; POSITION is read back in onBackPressed, and name
     * goes into the global Appconstants.stringValueX.
     */
    public static void launch(Context context, String contentId, String bucketCode, String bucketId, int position, String name) {
        Intent intent = new Intent(context, CommentsActivity.class);
        intent.putExtra("CONTENT_ID", contentId);
        intent.putExtra("BUCKET_CODE", bucketCode);
        intent.putExtra("BUCKET_ID", bucketId);
        intent.putExtra("POSITION",position);
        context.startActivity(intent);
        Appconstants.stringValueX = name;
    }
    /**
     * Renders stickers twice: a horizontal row of at most the first 10, and a pager holding every
     * sticker in pages of 12. For 27 stickers the row shows 10 and the pager gets pages of 12, 12
     * and 3, so the indicator is attached; 12 or fewer give one page and the indicator is hidden.
     * The context argument must be this activity, since it is cast to OnGiftSelectedTwo.
     */
    private void showStickerPages(Context context, List<GoLiveGiftsItem> stickers) {
        delayText.setVisibility(View.GONE);
        List<FragmentStickers> pageList = new ArrayList<>();
        Iterator<GoLiveGiftsItem> giftItemsIterator = stickers.iterator();

        // at most the first 10 stickers are shown in the upfront row
        int count = stickers.size() > 10 ? 10 : stickers.size();
        List<GridItemsCopy> gridItemsUpFront = new ArrayList<>();

        for (int gridIndex = 0; gridIndex < count; gridIndex++) {
            gridItemsUpFront.add(new GridItemsCopy(gridIndex, stickers.get(gridIndex)));
        }

        // The sticker strip follows flagG only when there is something to show; an empty list
        // always hides it.
        if (gridItemsUpFront.size() != 0) {
            FragmentUpfrontStickerAdapter upfrontStickerAdapter = new FragmentUpfrontStickerAdapter(context,gridItemsUpFront, (OnGiftSelectedTwo) context);
            upfrontStickerList.setAdapter(upfrontStickerAdapter);
            if (Appconstants.flagG){
                stickersLayout.setVisibility(View.VISIBLE);
            }
            else {
                stickersLayout.setVisibility(View.GONE);
            }
        } else {
            stickersLayout.setVisibility(View.GONE);
        }

        // 12 stickers per pager page
        while (giftItemsIterator.hasNext()) {

            ArrayList<GridItemsCopy> list = new ArrayList<>();
            int gridIndex = 0;
            // Always loops 12 times, adding an item only while the iterator has one, so the final
            // page can be shorter and every page's grid indexes start at 0.
            while (gridIndex < 12) {
                if (giftItemsIterator.hasNext()) {
                    list.add(new GridItemsCopy(gridIndex, giftItemsIterator.next()));
                }
                gridIndex++;
            }

            GridItemsCopy[] gridItem = list.toArray(new GridItemsCopy[0]);
            pageList.add(new FragmentStickers(gridItem, this, (OnGiftSelectedTwo) context));
        }

        StickerPagerAdapter adapter = new StickerPagerAdapter(
                getSupportFragmentManager(),
                pageList
        );
        giftViewPager.setAdapter(adapter);
        if (giftViewPager.getAdapter().getCount() > 1) {
            pagerIndicator.setViewPager(giftViewPager);
        } else {
            pagerIndicator.setVisibility(View.GONE);
        }
    }
    /**
     * Posts a sticker comment of the given quantity for this content; the comment text is the
     * sticker's thumb. On success it updates the cached wallet balance, adds the row locally and
     * may prompt for mobile verification. Logged-out users only see a message.
     */
    private void sendGiftRequest(final GoLiveGiftsItem gift, String totalStickerCount) {
        if (SingletonUserInfo.getInstance().isLoggedIn()) {

            final HashMap<String, String> postParams = new HashMap<>();
            postParams.put("artist_id", "YOUR_ARTIST_ID");
            postParams.put("platform", "android");
            postParams.put("gift_id", gift._id);
            postParams.put("total_quantity", totalStickerCount);
            postParams.put("content_id", contentId);
            postParams.put("comment", gift.thumb != null ? gift.thumb : "");
            postParams.put("type", "stickers");
            postParams.put("commented_by", "customer");

            postParams.put("v", "1.0.0");
            authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");

            PostApiClient.getApi()
                    .sendStickerComment(authToken, postParams)
                    .enqueue(
                            new RestCallBack<GiftsAllPackages>() {
                                @Override
                                public void onSuccess(Response<GiftsAllPackages> commentBean) {
                                    GiftsAllPackages commentAddedResp = commentBean.body();
                                    if (commentAddedResp != null) {
                                        if (commentAddedResp.status_code == 200) {
                                            if (commentAddedResp.data != null) {
                                                String coins_after_txn = commentAddedResp.data.coins_after_txn;
                                                // The server balance is preferred. When it is
                                                // missing, the cached balance minus the gift's coins
                                                // is stored; an empty cached balance counts as 0.
                                                String walletBalance = SingletonUserInfo.getInstance().getWalletBalance();
                                                // For a cached balance of "120", a gift costing 30
                                                // coins and no coins_after_txn, "90" is stored.
                                                SingletonUserInfo.getInstance().setWalletBalance(coins_after_txn != null ? coins_after_txn : "" + ((walletBalance.isEmpty() ? 0L : Long.parseLong(walletBalance)) - gift.coins));

                                            }
                                            isSubmitting = false;
                                            if (commentAddedResp.status_code == 200) {
                                                //Tracker
                                                MoEngageUtil.trackComment(contentId, bucketCode, commentText, "Success", "");
                                                noCommentsText.setVisibility(View.GONE);
                                                addLocalComment("stickers");
                                                commentsRecycler.scrollToPosition(0);
                                                hideKeyboard();
                                            } else {
                                                MoEngageUtil.trackComment(contentId, bucketCode, commentText, "Partial_Success", "status_code " + commentAddedResp.status_code);
                                                Toast.makeText(context, commentAddedResp.message, Toast.LENGTH_SHORT).show();
                                            }

                                            // After a successful sticker post, users in an EPU
                                            // bucket whose mobile is not verified get the
                                            // verification dialog; its message callback also
                                            // broadcasts "balanceUpdated" so other parts of the
                                            // app can refresh the balance.
                                            if (SingletonUserInfo.getInstance().isEpuBucket() && !SingletonUserInfo.getInstance().isMobileVerified()) {
                                                Dialog dialogNotEnoughCoins = new Dialog(context, R.style.DialogSlideAnimTwo);
                                                Utils.showMobileVerificationDialog(context, dialogNotEnoughCoins, false, false, new Utils.CallbackWithMsg() {
                                                    @Override
                                                    public void onMessage(String msg) {
                                                        Utils.showMessage(CommentsActivity.this, msg);
                                                        context.sendBroadcast(new Intent("balanceUpdated"));
                                                    }
                                                });

                                            }
                                        } else {
                                            Toast.makeText(context, commentAddedResp.message, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(context, commentBean.message(), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError(int statusCode, String errorMsg) {
                                    isSubmitting = false;
                                    MoEngageUtil.trackComment(contentId, bucketCode, commentText, "Failed", errorMsg);
                                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
        } else {
            Toast.makeText(context, "Please Login first", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Checks login, then for paid stickers compares the cached wallet balance with the sticker's
     * cost before sending. An empty balance counts as 0, so with a balance of "50" and a cost of
     * 80 the recharge dialog appears and nothing is sent. Free stickers (coins of 0 or less) skip
     * the balance check.
     */
    private void purchaseGift(GoLiveGiftsItem gift) {

        if (!SingletonUserInfo.getInstance().isLoggedIn()) {
            Utils.openLogin(this);
            return;
        }
        String thumb = getGiftThumb(gift);
        if (gift.coins > 0) {
            Long userBalance = 0L;
            String strUserBalance = SingletonUserInfo.getInstance().getWalletBalance();
            if (!strUserBalance.isEmpty()) {
                userBalance = Long.parseLong(strUserBalance);
            }
            if (userBalance >= gift.coins) {
                if (!thumb.isEmpty()) {
                    // The thumb becomes commentText so the tracker and the local row record the
                    // sticker image as the comment text.
                    commentText = thumb;
                    hideKeyboard();
                    sendGiftComment(gift);
                    startDelayAnimation();
                } else {
                    Toast.makeText(context, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            } else {
                Utils.showRechargeDialog(this,
                        "Recharge",
                        "Not Enough Coins",
                        "Please recharge and try again"
                );
            }
        } else {
            if (!thumb.isEmpty()) {
                commentText = thumb;
                hideKeyboard();
                sendGiftComment(gift);
                startDelayAnimation();
            } else {
                Toast.makeText(context, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Guards on the text set by purchaseGift (the sticker thumb) and always sends a quantity of
     * "1"; nothing is sent when contentId is null.
     */
    private void sendGiftComment(GoLiveGiftsItem gift) {
        if (commentText.trim().isEmpty()) {
            Toast.makeText(context, "Please enter proper message.", Toast.LENGTH_SHORT).show();
        } else {
            if (contentId != null) {
                sendGiftRequest(gift, "1");
            }
        }
    }
}
