/*
 * Shows one comment passed in by intent, pages through its replies, and lets the user reply with a
 * text suggestion or a coin-priced sticker. onCreate reads the CommentsListInfo extra, and
 * initViews binds the views, fills the header, wires listeners, loads the first page of replies,
 * then loads stickers and suggestions. Suggestion taps go through submitComment to postComment.
 * Sticker taps go through onGiftSelected, purchaseGift and sendStickerComment to sendGift. Every
 * successful post appends a locally built CommentList to the adapter instead of refetching. The
 * mutable fields message, currentPage, loading and reachedEnd are shared by these paths, and the
 * static stickerGifts and stickersPrice outlive any single instance of the screen.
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
import com.jaltanex.celeb.adapter.FragmentUpfrontStickerAdapter;
import com.jaltanex.celeb.adapter.ReplyCommentsAdapter;
import com.jaltanex.celeb.adapter.StickerPagerAdapter;
import com.jaltanex.celeb.adapter.SuggestionsAdapter;
import com.jaltanex.celeb.commonclasses.Appconstants;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.fragment.FragmentStickers;
import com.jaltanex.celeb.interfaces.ContentPurchaseResponse;
import com.jaltanex.celeb.interfaces.OnGiftSelectedTwo;
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback;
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
import com.jaltanex.celeb.utils.ImageUtils;
import com.jaltanex.celeb.utils.PaginationScrollListener;
import com.jaltanex.celeb.utils.SqliteDBHandler;
import com.jaltanex.celeb.utils.TextViewUtils;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;
import com.bumptech.glide.Glide;
import com.razrcorp.customui.CircleImageView;
import com.jaltanex.celeb.commonclasses.CircularTextView;
import com.jaltanex.celeb.commonclasses.ReadMoreOption;
import com.razrcorp.customui.pagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit2.Response;

/**
 * Acts as its own callback for four roles: the pagination hook, sticker selection from the upfront
 * row and pager fragments, view clicks, and purchase results.
 */
public class ReplyCommentsActivity extends RazrActivity implements PaginationAdapterCallback, OnGiftSelectedTwo, View.OnClickListener, ContentPurchaseResponse {
    private RecyclerView upfrontStickersList;
    private ReplyCommentsAdapter commentsAdapter;
    private RecyclerView commentsList;
    private ImageView backButton;
    private LinearLayoutManager commentsLayoutManager;
    private final String TAG = "ReplyCommentActivity";
    private Context activityContext;
    private String message = "";
    private CommentsListInfo commentInfo;
    private TextView userNameText, dateTimeText, noCommentsText, chatText, coinsBalanceText, delayText;
    private ImageView chatImageView;
    private CircleImageView userImage;
    private CircularTextView initialsView;
    /**
     * Holds only the most recently received page, because each success replaces it; the full reply
     * list lives in commentsAdapter.
     */
    private List<CommentList> comments = new ArrayList<>();
    /**
     * Created at field initialisation with this activity as context, and later attached to the
     * upfront sticker row in initViews.
     */
    private LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    /**
     * Reused by postComment, which clears and refills it before each text reply; sendGift builds
     * its own local map instead.
     */
    HashMap<String, String> params = new HashMap<>();
    private RelativeLayout stickersDelayLayout, stickersLayout;
    private LinearLayout giftsLayout, coinLayout, errorLayout, commentContainer;
    private CirclePageIndicator pageIndicator;

    private ProgressBar mainProgress, delayProgress;
    private Button retryButton;
    private TextView errorText;
    private ViewPager stickerPager;
    private ReadMoreOption readMoreOption;
    private String contentId, commentId, authToken;
    /**
     * Static, so stickers fetched once stay in memory for later openings of this screen in the
     * same process, and loadStickers skips the network call.
     */
    private static List<GoLiveGiftsItem> stickerGifts;
    private final int firstPage = 1;
    /**
     * loading and reachedEnd are read by the scroll listener: loading blocks a second request
     * while one is in flight, and reachedEnd stops further requests.
     */
    private boolean loading = false, reachedEnd = false;
    /**
     * totalPages is sent as the fifth argument of every getCommentReplies call and is never
     * changed; currentPage starts at firstPage and moves up and down with paging.
     */
    private int totalPages = 5, currentPage = firstPage;
    String screenName = "Reply On Comment Screen";
    boolean showGifts = Utils.shouldShowCoins();
    /**
     * Static, and stays "0" until a stickers response supplies stickers_price; it is shown in the
     * sticker header and passed to the coins screen.
     */
    private static String stickersPrice = "0";


    /**
     * Pagination hook that requests currentPage as it stands, while the scroll listener's
     * loadMoreItems increments it first.
     */
    @Override
    public void onLoadMore() {
        fetchNextCommentPage();
    }

    /**
     * Expects the caller to have already set loading and advanced currentPage. On an error or with
     * no network it steps currentPage back by one, so the next scroll asks for the same page
     * number again. Example: page 2 fails, currentPage returns to 1, and the next scroll raises it
     * to 2 again.
     */
    private void fetchNextCommentPage() {
        if (Utils.isNetworkAvailable(activityContext)) {
            mainProgress.setVisibility(View.VISIBLE);
            ApiClient.getApi().getCommentReplies(
                    "YOUR_ARTIST_ID",
                    "android",
                    commentId,
                    currentPage,
                    totalPages,
                    "1.0.0"
            ).enqueue(new RestCallBack<Comment>() {
                @Override
                public void onSuccess(Response<Comment> response) {
                    mainProgress.setVisibility(View.GONE);
                    // The loading flag is cleared here and in onError. The scroll listener checks it to
                    // avoid starting a second request while one is in flight.
                    loading = false;
                    // A non-empty list is appended to the adapter. A null body or an empty list
                    // marks the end, so the scroll listener stops asking for pages.
                    if (response.body() != null && response.body().data.list.size() > 0) {
                        noCommentsText.setVisibility(View.GONE);
                        commentsAdapter.addAll(response.body().data.list);
                        comments = response.body().data.list;
                        // The end is reached when the page just loaded equals the server's
                        // paginate_data.total. For example, with total 3, no request follows once
                        // page 3 has arrived.
                        if (currentPage == response.body().data.paginate_data.total) {
                            reachedEnd = true;
                        }
                        Log.v(TAG, " CurrentPage: " + currentPage + " TOTAL_PAGES : " + response.body().data.paginate_data.total);
                    } else {
                        reachedEnd = true;
                    }
                    Utils.logEvent(screenName, "API Pagination Number " + currentPage, "Success");

                }

                @Override
                public void onError(int errorCode, String msg) {
                    Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT).show();
                    mainProgress.setVisibility(View.GONE);
                    loading = false;
                    // Undoes the increment made in loadMoreItems so the failed page number is
                    // requested again.
                    currentPage -= 1;
                    // The "no comments" text appears only if nothing was ever loaded; rows already
                    // shown stay visible after a failed later page.
                    if (commentsAdapter.getItemCount() == 0) {
                        noCommentsText.setVisibility(View.VISIBLE);
                    }
                    Utils.logEvent(screenName, "API Pagination Number " + currentPage, msg);

                }
            });
        } else {
            // The offline path sends no request but clears loading and rolls back the page the
            // same way onError does.
            Toast.makeText(activityContext, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
            loading = false;
            currentPage -= 1;
        }
    }

    private void setupListeners() {
        backButton.setOnClickListener(this);
        // PaginationScrollListener triggers loadMoreItems as the list scrolls, gated by isLastPage
        // and isLoading, which read the shared flags.
        commentsList.addOnScrollListener(new PaginationScrollListener(commentsLayoutManager) {

            @Override
            public boolean isLastPage() {
                return reachedEnd;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public void loadMoreItems() {
                // Setting loading before incrementing and fetching keeps scroll events that arrive
                // during the request from starting a duplicate page load.
                loading = true;
                currentPage += 1;
                fetchNextCommentPage();
            }

        });
        // The "more" link opens or closes the full sticker panel in the same way as the smiley
        // icon.
        findViewById(R.id.tv_stickers_more).setOnClickListener(view -> {
            toggleGiftsPanel();
        });
    }

    /**
     * Renders the parent comment above the replies. It picks text or image by type, falls back to
     * plain text when type is null, and shows "NA" when comment is null.
     */
    private void populateCommentHeader() {
        if (commentInfo != null) {
            if (commentInfo.comment != null) {
                if (commentInfo.type != null) {
                    if (commentInfo.type.length() > 0) {
                        // For "text" the comment is shown with read-more trimming and a bordered
                        // background. For "stickers" the comment string is used as an image URL
                        // for Glide and the background is removed. Any other non-empty type leaves
                        // both views as the layout set them.
                        switch (commentInfo.type) {
                            case "text":
                                chatText.setVisibility(View.VISIBLE);
                                chatImageView.setVisibility(View.GONE);
                                TextViewUtils.setText(chatText, String.valueOf(commentInfo.comment));
                                readMoreOption.addReadMoreTo(chatText, commentInfo.comment);
                                commentContainer.setBackground(activityContext.getResources().getDrawable(R.drawable.linear_border_comment));
                                break;
                            case "stickers":
                                chatText.setVisibility(View.GONE);
                                chatImageView.setVisibility(View.VISIBLE);
                                Glide.with(activityContext).load(commentInfo.comment).into(chatImageView);
                                commentContainer.setBackground(null);
                                break;
                        }
                    }
                } else {
                    // A null type is handled as text, without changing visibility or background.
                    TextViewUtils.setText(chatText, String.valueOf(commentInfo.comment));
                    readMoreOption.addReadMoreTo(chatText, commentInfo.comment);
                }

            } else {
                TextViewUtils.setText(chatText, "NA");
            }
            // A missing relative date becomes a single space.
            ViewUtils.setTextOrHide(dateTimeText, commentInfo.date_diff_for_human == null ? " " : commentInfo.date_diff_for_human);
            String first_name = commentInfo.first_name;
            if (first_name != null && first_name.length() > 0) {
                ViewUtils.setTextOrHide(userNameText, commentInfo.first_name);
            } else {
                ViewUtils.setTextOrHide(userNameText, "Anonymous");
            }
            String picture = commentInfo.picture;
            if (picture != null && picture.length() > 0) {
                initialsView.setVisibility(View.GONE);
                userImage.setVisibility(View.VISIBLE);
                ImageUtils.loadImage(userImage, commentInfo.picture);
            } else {
                userImage.setVisibility(View.GONE);
                initialsView.setVisibility(View.VISIBLE);
                String initial_text = (first_name != null && first_name.length() > 0)
                        ? (String) first_name.subSequence(0, 1) : "A";
                initialsView.setStrokeWidth(1);
                initialsView.setStrokeColor("#e30613");
                initialsView.setText(initial_text);
                initialsView.setSolidColor("#e30613");
            }
        }
    }

    /**
     * Works as a toggle. If the panel is open, it closes and the upfront sticker row returns only
     * when Appconstants.stickersEnabled is set. If the panel is closed, the keyboard is dismissed
     * first.
     */
    private void toggleGiftsPanel() {
        if (giftsLayout.getVisibility() == View.VISIBLE) {
            giftsLayout.setVisibility(View.GONE);
            if (Appconstants.stickersEnabled) {
                stickersLayout.setVisibility(View.VISIBLE);
            } else {
                stickersLayout.setVisibility(View.GONE);
            }
        } else {
            hideKeyboard();
            // The swap from sticker row to full panel runs 200 ms after the keyboard hide request,
            // not straight away.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stickersLayout.setVisibility(View.GONE);
                    giftsLayout.setVisibility(View.VISIBLE);
                }
            }, 200);
        }
    }

    /**
     * Returns the delay overlay to its tappable retry state: label visible, spinner hidden, fully
     * opaque and clickable. Tapping tv_delay then calls loadStickers again through onClick.
     */
    private void resetStickerDelay() {
        delayText.setVisibility(View.VISIBLE);
        delayProgress.setVisibility(View.GONE);
        stickersDelayLayout.setAlpha(1);
        stickersDelayLayout.setClickable(true);
    }

    private void setupSuggestions() {
        RecyclerView rv2 = findViewById(R.id.rv_suggestions);
        // Tapping a suggestion posts it at once as a text reply. message is set before the login
        // check, and without stored user data the login screen opens and nothing is sent.
        SuggestionsAdapter suggestionsAdapter = new SuggestionsAdapter(this, suggestion -> {
            message = suggestion;
            if (!SingletonUserInfo.getInstance().isUserDataStored()) {
                Utils.openLogin(activityContext);
                return;
            }
            if (contentId != null) {
                submitComment("text");
            }
        });
        rv2.setAdapter(suggestionsAdapter);
    }

    /**
     * While the gifts panel is open, any touch outside the footer's visible rectangle closes it
     * and brings back the sticker row. The method returns true so the touch never reaches the
     * views below. mainLayout uses the same id as giftsLayout.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = findViewById(R.id.footer);
        Rect outRect = new Rect();
        v.getGlobalVisibleRect(outRect);
        View mainLayout = findViewById(R.id.gifts_like_comment);
        if (mainLayout.getVisibility() == View.VISIBLE && !outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            mainLayout.setVisibility(View.GONE);
            stickersLayout.setVisibility(View.VISIBLE);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The first back press only closes an open gifts panel. The next one hides the keyboard and
     * finishes with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if (giftsLayout.getVisibility() == View.VISIBLE) {
            giftsLayout.setVisibility(View.GONE);
            if (Appconstants.stickersEnabled) {
                stickersLayout.setVisibility(View.VISIBLE);
            } else {
                stickersLayout.setVisibility(View.GONE);
            }
            return;
        }
        hideKeyboard();
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ed_chat:
                giftsLayout.setVisibility(View.GONE);
                if (Appconstants.stickersEnabled) {
                    stickersLayout.setVisibility(View.VISIBLE);
                } else {
                    stickersLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.iv_comment_smiley:
                toggleGiftsPanel();
                break;
            case R.id.edit_comment:
                Intent intent = ProfileActivityNew.createIntent();
                startActivity(intent);
                break;
            // The delay overlay's label doubles as a retry button for fetching stickers.
            case R.id.tv_delay:
                loadStickers();
                break;
            case R.id.linear_coin:
                // authToken is read in initViews and refreshed by postComment and sendGift; an
                // empty token sends the user to login instead of the coins screen.
                if (authToken.length() > 0) {
                    Utils.openCoinsScreen(activityContext, stickersPrice);
                } else {
                    Utils.openLogin(activityContext);
                }
                break;
        }
    }

    /**
     * commentInfo, contentId and commentId come from the CHAT_OBJECT extra and feed every request.
     * initViews runs after setContentView because it looks up views in that layout.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Utils.setupWindow(this);
        setContentView(R.layout.activity_reply_comment_two);
        activityContext = this;
        if (getIntent() != null) {
            commentInfo = (CommentsListInfo) getIntent().getParcelableExtra("CHAT_OBJECT");
            contentId = commentInfo.contentId;
            commentId = commentInfo._id;
            Log.v(TAG, " ContentId: " + contentId);
            Log.v(TAG, " ContentId: " + commentId);
        }
        initViews();
    }

    /**
     * An open gifts panel is closed when the screen returns to the foreground. Here the sticker
     * row is shown without checking stickersEnabled.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (giftsLayout.getVisibility() == View.VISIBLE) {
            giftsLayout.setVisibility(View.GONE);
            stickersLayout.setVisibility(View.VISIBLE);
        }
        Utils.trackScreen(screenName);
    }

    /**
     * Returns from memory when the static list is non-empty. Otherwise it fetches from the network
     * and refreshes the local copy, and on failure it falls back to that copy or to the retry
     * overlay.
     */
    private void loadStickers() {
        // Stickers already fetched in this process are reused.
        if (stickerGifts != null && stickerGifts.size() > 0) {
            showStickerPages(activityContext, stickerGifts);
            coinsBalanceText.setText("Premium stickers - " + stickersPrice);
            return;
        }
        ApiClient.getApi().getGiftsPackages(
                "YOUR_ARTIST_ID",
                "android",
                "all",
                "stickers",
                "1.0.0"
        ).enqueue(new RestCallBack<GiftsAllPackages>() {
            @Override
            public void onSuccess(Response<GiftsAllPackages> response) {
                if (response.body() != null && response.body().data != null) {
                    // The price is stored in the static field, so later cached loads show the same
                    // header text.
                    stickersPrice = response.body().data.stickers_price;
                    coinsBalanceText.setText("Premium stickers - " + stickersPrice);
                    if ((response.body().data.list != null) && (response.body().data.list.size() > 0)) {
                        // Existing "stickers" rows are deleted before the new list is inserted, so
                        // the local table mirrors the latest non-empty response.
                        SqliteDBHandler.getInstance().deleteGifts("stickers");
                        stickerGifts = new ArrayList<>();
                        for (GiftsPackItem item : response.body().data.list) {
                            GoLiveGiftsItem gift = new GoLiveGiftsItem();
                            gift._id = item._id;
                            gift.thumb = item.photo.thumb;
                            gift.coins = item.coins;
                            gift.type = item.type;
                            stickerGifts.add(gift);
                            SqliteDBHandler.getInstance().insertGift(4, gift);
                        }
                        if (stickerGifts.size() > 0) {
                            showStickerPages(activityContext, stickerGifts);
                        }
                    }
                    // Runs whenever data is present, even if the list was empty, so the overlay
                    // fades out in both cases.
                    startStickerDelay();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Fall back to the stickers stored locally
                if (SqliteDBHandler.getInstance().getGifts("stickers") != null &&
                        SqliteDBHandler.getInstance().getGifts("stickers").size() > 0) {
                    showStickerPages(activityContext, SqliteDBHandler.getInstance().getGifts("stickers"));
                } else {
                    resetStickerDelay();
                }
                Log.d("Call Gift", "onResponseFailure: " + msg);
            }
        });
    }

    /**
     * Dims the overlay to half opacity with a spinner, waits 1 s, then fades it to transparent
     * over 1 s, about 2 s in total. Only at the end does it become non-clickable so taps reach the
     * stickers underneath. purchaseGift also calls it after each send.
     */
    private void startStickerDelay() {
        stickersDelayLayout.setClickable(true);
        delayText.setVisibility(View.GONE);
        delayProgress.setVisibility(View.VISIBLE);
        stickersDelayLayout.setAlpha(0.5f);
        stickersDelayLayout.animate()
                .alpha(0.0f)
                .setDuration(1000)
                .setStartDelay(1000)
                .withEndAction(new Runnable() {
                    public void run() {
                        stickersDelayLayout.setClickable(false);
                    }
                })
                .start();
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The order of steps matters. readMoreOption must exist before populateCommentHeader uses it.
     * The adapter and layout manager must be set before setupListeners and the first fetch.
     * authToken is read once here and reused by the coins click.
     */
    private void initViews() {
        readMoreOption = new ReadMoreOption.Builder(activityContext)
                .build();
        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
        userImage = findViewById(R.id.imgUser);
        userNameText = findViewById(R.id.txtUserName);
        chatText = findViewById(R.id.chat_text);
        chatImageView = findViewById(R.id.iv_chat_image_reply);
        dateTimeText = findViewById(R.id.tvDateTime);
        mainProgress = findViewById(R.id.main_progress);
        errorLayout = findViewById(R.id.error_layout);
        retryButton = findViewById(R.id.error_btn_retry);
        errorText = findViewById(R.id.error_txt_cause);
        initialsView = findViewById(R.id.circularTextView);
        commentContainer = findViewById(R.id.ll_comment);
        commentsList = findViewById(R.id.recycle_newsComment);
        backButton = findViewById(R.id.imgBack);
        noCommentsText = findViewById(R.id.tvNoComments);
        initialsView = findViewById(R.id.circularTextView);
        giftsLayout = findViewById(R.id.gifts_like_comment);
        giftsLayout.setOnClickListener(this);
        upfrontStickersList = findViewById(R.id.rcv_upfront_sticker);
        upfrontStickersList.setLayoutManager(horizontalLayoutManager);
        upfrontStickersList.setHasFixedSize(true);
        delayText = findViewById(R.id.tv_delay);
        delayText.setOnClickListener(this);
        delayProgress = findViewById(R.id.pb_delay);
        stickersLayout = findViewById(R.id.llStickers);
        coinLayout = findViewById(R.id.linear_coin);
        // The coin row starts hidden, and onPurchaseResult hides it again.
        coinLayout.setVisibility(View.GONE);
        stickersDelayLayout = findViewById(R.id.relative_stickers_delay);
        coinsBalanceText = findViewById(R.id.tvCoinsBalance);
        pageIndicator = findViewById(R.id.pagerIndicator);
        stickerPager = findViewById(R.id.vp_gift_grid);
        commentsList.setHasFixedSize(true);
        commentsLayoutManager = new LinearLayoutManager(activityContext);
        commentsList.setLayoutManager(commentsLayoutManager);
        commentsAdapter = new ReplyCommentsAdapter(this);
        commentsList.setAdapter(commentsAdapter);
        populateCommentHeader();
        setupListeners();
        // Without a network only a toast is shown. Stickers and suggestions still load, because
        // loadStickers has a local fallback.
        if (Utils.isNetworkAvailable(activityContext)) {
            fetchComments();
        } else {
            Toast.makeText(activityContext, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();

        }
        loadStickers();
        setupSuggestions();
    }

    /**
     * Loads the first page. Unlike fetchNextCommentPage it leaves loading alone and does not roll
     * back currentPage on failure.
     */
    private void fetchComments() {
        mainProgress.setVisibility(View.VISIBLE);
        ApiClient.getApi().getCommentReplies(
                "YOUR_ARTIST_ID",
                "android",
                commentId,
                currentPage,
                totalPages,
                "1.0.0"
        ).enqueue(new RestCallBack<Comment>() {
            @Override
            public void onSuccess(Response<Comment> response) {
                mainProgress.setVisibility(View.GONE);
                if (response.body() != null && response.body().data.list.size() > 0) {
                    noCommentsText.setVisibility(View.GONE);
                    comments = response.body().data.list;
                    commentsAdapter.addAll(response.body().data.list);
                    // Compares against the fixed totalPages, not the server total. With the
                    // starting values 1 and 5 this is false, so the end of the list is detected in
                    // fetchNextCommentPage.
                    if (currentPage > totalPages) {
                        reachedEnd = true;
                    }
                    Log.v(TAG, " CurrentPage: " + currentPage + " TOTAL_PAGES : " + totalPages);
                } else {
                    noCommentsText.setVisibility(View.VISIBLE);
                }
                Utils.logEvent(screenName, "API Pagination Number " + currentPage, "Success");
            }

            @Override
            public void onError(int errorCode, String msg) {
                Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT).show();
                mainProgress.setVisibility(View.GONE);
                if (commentsAdapter.getItemCount() == 0) {
                    noCommentsText.setVisibility(View.VISIBLE);
                }
                Utils.logEvent(screenName, "API Pagination Number " + currentPage, msg);
            }
        });
    }

    /**
     * Sends the text in message as a reply to commentId, reading a fresh auth token each time. On
     * status 200 the new row is built locally, with the user's first name and "just now", rather
     * than reloaded from the server.
     */
    private void postComment(String type) {
        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
        params.clear();
        params.put("parent_id", commentId);
        params.put("content_id", contentId);
        params.put("comment", message);
        params.put("type", type);
        PostApiClient.getApi().replyOnComment(authToken, params, "1.0.0").enqueue(new RestCallBack<ResponseBean>() {
            @Override
            public void onSuccess(Response<ResponseBean> response) {
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        noCommentsText.setVisibility(View.GONE);
                        CommentList deepcomment = new CommentList();
                        deepcomment.customer_name = SingletonUserInfo.getInstance().getUserData().first_name;
                        deepcomment.comment = message;
                        deepcomment.date_diff_for_human = "just now";
                        deepcomment.type = type;
                        commentsAdapter.add(deepcomment);
                        // Scrolls to the last index so the reply just added is visible.
                        commentsList.scrollToPosition(commentsAdapter.getItemCount() - 1);
                        hideKeyboard();
                    } else
                        Toast.makeText(activityContext, response.body().message, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(activityContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode, String msg) {
                mainProgress.setVisibility(View.GONE);
                Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * By this point purchaseGift has put the sticker's thumb URL in message, so a blank message
     * means the URL was missing. A null contentId stops the send without any feedback.
     */
    private void sendStickerComment(GoLiveGiftsItem item) {
        if (message.trim().isEmpty()) {
            Toast.makeText(activityContext, "Please enter proper message.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (contentId != null) {
            sendGift(item, "1");
        }
    }

    /**
     * Checks connectivity before posting; offline taps only show a toast.
     */
    private void submitComment(String type) {
        if (Utils.isNetworkAvailable(activityContext)) {
            postComment(type);
        } else {
            Toast.makeText(activityContext, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Login is required. Paid stickers are compared against the wallet balance, with an empty
     * balance counted as 0. For example, balance "30" against 50 coins shows the recharge dialog,
     * while balance "80" goes ahead. Free stickers skip the check. startStickerDelay runs as soon
     * as the request is queued, not when it finishes.
     */
    private void purchaseGift(GoLiveGiftsItem item) {
        if (!SingletonUserInfo.getInstance().isUserDataStored()) {
            Utils.openLogin(this);
            return;
        }
        String msg = getThumbUrl(item);
        if (item.coins.intValue() > 0) {
            String balance = SingletonUserInfo.getInstance().getWalletBalance();
            if ((balance.isEmpty() ? 0L : Long.parseLong(balance)) < item.coins.intValue()) {
                Utils.showRechargeDialog(this, "Recharge", "Not Enough Coins", "Please recharge and try again");
            } else {
                if (!msg.isEmpty()) {
                    message = msg;
                    hideKeyboard();
                    sendStickerComment(item);
                    startStickerDelay();
                } else {
                    Toast.makeText(activityContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (!msg.isEmpty()) {
                message = msg;
                hideKeyboard();
                sendStickerComment(item);
                startStickerDelay();
            } else {
                Toast.makeText(activityContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the sticker with its own parameter map, using the thumb URL as the comment and
     * quantity as given, which is always "1" from sendStickerComment. Login is checked again here
     * even though purchaseGift already required it.
     */
    private void sendGift(final GoLiveGiftsItem item, String quantity) {
        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("artist_id", "YOUR_ARTIST_ID");
            params.put("platform", "android");
            params.put("gift_id", item._id);
            params.put("total_quantity", quantity);
            params.put("parent_id", commentId);
            params.put("content_id", contentId);
            params.put("comment", item.thumb != null ? item.thumb : "");
            params.put("type", "stickers");
            params.put("replied_by", "customer");
            params.put("v", "1.0.0");
            authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
            PostApiClient.getApi().replyStickerOnComment(
                    authToken, params
            ).enqueue(new RestCallBack<GiftsAllPackages>() {
                @Override
                public void onSuccess(Response<GiftsAllPackages> response) {
                    GiftsAllPackages body = response.body();
                    if (body != null) {
                        if (body.status_code == 200) {
                            if (body.data != null) {
                                // Without a balance from the server, deduct the gift's coins locally
                                String walletBalance = SingletonUserInfo.getInstance().getWalletBalance();
                                // Uses coins_after_txn when the server sends it. Otherwise it
                                // subtracts locally: wallet "120" minus a 50-coin sticker stores
                                // "70".
                                SingletonUserInfo.getInstance().setWalletBalance(body.data.coins_after_txn == null
                                        ? ((walletBalance.isEmpty() ? 0L : Long.parseLong(walletBalance)) - item.coins.intValue()) + ""
                                        : body.data.coins_after_txn);
                            }
                            noCommentsText.setVisibility(View.GONE);
                            CommentList deepcomment = new CommentList();
                            deepcomment.customer_name = SingletonUserInfo.getInstance().getUserData().first_name;
                            // Relies on message still holding the thumb URL set in purchaseGift
                            // when the response arrives.
                            deepcomment.comment = message;
                            deepcomment.date_diff_for_human = "just now";
                            deepcomment.type = "stickers";
                            commentsAdapter.add(deepcomment);
                            commentsList.scrollToPosition(commentsAdapter.getItemCount() - 1);
                            hideKeyboard();
                            // After a successful sticker, users flagged by isEpuBucket whose
                            // mobile number is not verified get the verification dialog. Its
                            // callback shows the returned message and broadcasts "balanceUpdated".
                            if (SingletonUserInfo.getInstance().isEpuBucket() && !SingletonUserInfo.getInstance().isMobileVerified()) {
                                Dialog dialog = new Dialog(activityContext, R.style.DialogSlideAnimTwo);
                                Utils.showMobileVerificationDialog(activityContext, dialog, false, false, new Utils.CallbackWithMsg() {
                                    @Override
                                    public void onMessage(String msg) {
                                        Utils.showMessage(ReplyCommentsActivity.this, msg);
                                        activityContext.sendBroadcast(new Intent("balanceUpdated"));
                                    }
                                });
                            }
                        } else {
                            Toast.makeText(activityContext, body.message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activityContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    mainProgress.setVisibility(View.GONE);
                    Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(activityContext, "Please Login first", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns an empty string for a null item, a null thumb or an empty thumb; purchaseGift treats
     * that empty string as a failure.
     */
    private String getThumbUrl(GoLiveGiftsItem item) {
        return item != null && item.thumb != null && item.thumb.length() > 0 ? item.thumb : "";
    }

    /**
     * Entry point for taps in both the upfront row and the pager fragments, which receive this
     * activity as their OnGiftSelectedTwo. Connectivity is checked before the null check on the
     * gift.
     */
    @Override
    public void onGiftSelected(GoLiveGiftsItem gift) {
        if (Utils.isNetworkAvailable(activityContext)) {
            if (gift != null) {
                purchaseGift(gift);
            } else {
                Toast.makeText(activityContext, R.string.str_select_gift, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activityContext, getString(R.string.error_msg_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ignores both status and balance; it only flips showGifts and hides the coin row.
     */
    @Override
    public void onPurchaseResult(boolean status, int balance) {
        showGifts = true;
        coinLayout.setVisibility(View.GONE);
    }

    // The first 10 stickers fill the upfront row; all stickers are paged 12 per page.
    private void showStickerPages(Context context, List<GoLiveGiftsItem> stickerList) {
        delayText.setVisibility(View.GONE);
        List<FragmentStickers> fragments = new ArrayList<>();
        Iterator itr = stickerList.iterator();
        // The upfront row takes at most the first 10 stickers, indexed 0 to 9. context is cast to
        // OnGiftSelectedTwo, so it must be this activity, which every caller passes.
        int count = (stickerList.size() > 10) ? 10 : stickerList.size();
        List<GridItemsCopy> item = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            item.add(new GridItemsCopy(i, stickerList.get(i)));
        }
        if (item.size() != 0) {
            FragmentUpfrontStickerAdapter stickerAdapter = new FragmentUpfrontStickerAdapter(
                    context,
                    item,
                    (OnGiftSelectedTwo) context
            );
            upfrontStickersList.setAdapter(stickerAdapter);
            if (Appconstants.stickersEnabled) {
                stickersLayout.setVisibility(View.VISIBLE);
            } else {
                stickersLayout.setVisibility(View.GONE);
            }
        } else {
            // An empty sticker list hides the upfront row whatever stickersEnabled says.
            stickersLayout.setVisibility(View.GONE);
        }
        // The iterator covers the whole list, so the upfront stickers also appear on the first
        // pager page. Indexes restart at 0 on each page. For example, 25 stickers give pages of
        // 12, 12 and 1.
        while (itr.hasNext()) {
            ArrayList<GridItemsCopy> page = new ArrayList<>();
            for (int i = 0; i < 12; i++) {
                if (itr.hasNext()) {
                    page.add(new GridItemsCopy(i, (GoLiveGiftsItem) itr.next()));
                }
            }
            // page.toArray with a zero-length array returns a new array of the right size.
            GridItemsCopy[] pageArray = new GridItemsCopy[0];
            pageArray = page.toArray(pageArray);
            fragments.add(new FragmentStickers(pageArray, this, (OnGiftSelectedTwo) context));
        }
        StickerPagerAdapter adapter = new StickerPagerAdapter(getSupportFragmentManager(), fragments);
        stickerPager.setAdapter(adapter);
        // The page indicator is attached only when there is more than one page; a single page, or
        // none, hides it.
        if (stickerPager.getAdapter().getCount() > 1) {
            pageIndicator.setViewPager(stickerPager);
        } else {
            pageIndicator.setVisibility(View.GONE);
        }
    }
}
