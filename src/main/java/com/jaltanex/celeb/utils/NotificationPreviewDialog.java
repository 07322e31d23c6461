/*
 * Shows a full-screen dialog that previews one content item from a notification and handles its
 * paid lock, playback, likes, comments and purchase. onCreate inflates the layout and calls
 * initViews, which looks up the views, wires clicks to onClick and runs bindDetails. bindDetails
 * branches on the content type into applyPhotoLock or applyVideoLayout, and each of those picks a
 * free, unlocked or locked rendering. A tap on the lock overlay starts a purchase; its result
 * comes back through onPurchaseResult, which redraws the preview and forwards the result to the
 * listener given at construction. The content object is shared with the caller, and its locked
 * field is rewritten during binding.
 */
package com.jaltanex.celeb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.activity.CommentsActivity;
import com.jaltanex.celeb.activity.ExoplayerPlayListView;
import com.jaltanex.celeb.activity.YouTubeActivity;
import com.jaltanex.celeb.commonclasses.ReadMoreOption;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.interfaces.ContentPurchaseResponse;
import com.jaltanex.celeb.models.sqlite.BucketContentsData;
import com.jaltanex.celeb.models.sqlite.VideoBucketContentsData;
import com.razrcorp.customui.TouchImageView;

import java.util.ArrayList;

public class NotificationPreviewDialog extends Dialog implements View.OnClickListener, ContentPurchaseResponse {
    /**
     * Static flag set in onStart and cleared in onStop, so any code can tell whether a preview
     * dialog is currently started.
     */
    public static boolean isStarted = false;
    public TextView detailsView;
    public TouchImageView previewImage;
    public Context context;
    public ProgressBar progressBar;
    public BucketContentsData content;
    public ReadMoreOption readMoreOption;
    public TextView contentCostText;
    public RelativeLayout paidLockLayout;
    public LinearLayout contentCostLayout;
    public TextView unlockButton;
    public ImageView lockIcon;
    public ImageView playVideoIcon;
    public ImageView albumIcon;
    public TextView durationView;
    public TextView likeCountView;
    /**
     * Static, so every instance shares this reference, and it points at the view from whichever
     * dialog ran initViews last.
     */
    public static TextView commentCountView;
    public ContentPurchaseResponse purchaseListener;
    /**
     * Replaced in the constructor by the form with the content id; it is used for screen tracking
     * and every logEvent call.
     */
    public String screenName = "Notification View Screen";

    /**
     * content must not be null, because the constructor reads its _id; for example, id "abc" gives
     * the screen name "Notification View Screen : abc".
     */
    public NotificationPreviewDialog(@NonNull Context context, BucketContentsData content, ContentPurchaseResponse purchaseListener) {
        super(context);
        this.context = context;
        this.content = content;
        this.purchaseListener = purchaseListener;
        screenName = "Notification View Screen" + " : " + content._id;
    }

    /**
     * Needs the views and readMoreOption that initViews sets up first; it does nothing when
     * content is null.
     */
    public final void bindDetails() {
        if (content != null) {
            ViewUtils.setTextOrHide(detailsView, content.name != null ? content.name : "");
            if (null != content.name) {
                readMoreOption.setTruncatedText(detailsView, content.name);
            }
            if (null != content.type) {
                // A photo or poll renders its image only through applyPhotoLock, and only when
                // photo_cover is non-empty; otherwise nothing loads into previewImage here.
                switch (content.type) {
                    case "photo":
                    case "poll":
                        playVideoIcon.setVisibility(View.GONE);
                        if (null != content.is_album && content.is_album.equalsIgnoreCase("true")) {
                            albumIcon.setVisibility(View.GONE);
                        } else {
                            albumIcon.setVisibility(View.GONE);
                        }
                        if (null != content.photo_cover && content.photo_cover.length() > 0) {
                            applyPhotoLock();
                        }
                        break;

                    case "video":
                        playVideoIcon.setVisibility(View.VISIBLE);
                        albumIcon.setVisibility(View.GONE);
                        // Every video goes through applyVideoLayout, whatever its cover fields
                        // hold.
                        applyVideoLayout();
                        break;

                    default:
                        albumIcon.setVisibility(View.GONE);
                        playVideoIcon.setVisibility(View.GONE);
                        break;
                }
            }

            // The try block keeps a failure in the like-state lookup from stopping the count and
            // comment bindings below.
            try {
                if (Utils.isLiked(content._id)) {
                    likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_feed_white, 0, 0, 0);
                } else {
                    likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlike_feed_white, 0, 0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Counts are parsed as longs before formatting, so a non-empty value must be all
            // digits; a null or empty count leaves the view's text as inflated.
            if (null != content.like_count && content.like_count.length() > 0) {
                ViewUtils.setTextOrHide(likeCountView, "" + Utils.formatCount(Long.parseLong(String.valueOf(content.like_count))));
            }

            if (null != content.comment_count && content.comment_count.length() > 0) {
                ViewUtils.setTextOrHide(commentCountView, "" + Utils.formatCount(Long.parseLong(String.valueOf(content.comment_count))));
            }

            // Only the value "false" (any case) hides the comment count, and INVISIBLE keeps its
            // space in the layout; null or any other value shows it.
            if (null != content.is_commentbox_enable && content.is_commentbox_enable.length() > 0 && content.is_commentbox_enable.equalsIgnoreCase("false")) {
                commentCountView.setVisibility(View.INVISIBLE);
            } else {
                commentCountView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs from onCreate after setContentView; the order matters because readMoreOption and every
     * view must exist before setClickListeners and bindDetails touch them.
     */
    public final void initViews() {
        readMoreOption = new ReadMoreOption.Builder(context).build();
        previewImage = this.findViewById(R.id.iv_preview);
        likeCountView = findViewById(R.id.tvLikeCount);
        commentCountView = findViewById(R.id.tvCommentCount);
        playVideoIcon = this.findViewById(R.id.ivPlayVideo);
        albumIcon = (ImageView) this.findViewById(R.id.iv_album_icon);
        detailsView = (TextView) this.findViewById(R.id.tv_details_preview);
        progressBar = this.findViewById(R.id.pb_preview);
        paidLockLayout = (RelativeLayout) this.findViewById(R.id.relative_paid_lock);
        contentCostLayout = (LinearLayout) this.findViewById(R.id.linear_content_cost);
        contentCostText = (TextView) this.findViewById(R.id.tv_content_cost);
        unlockButton = (TextView) this.findViewById(R.id.tv_unlock_btn);
        lockIcon = (ImageView) this.findViewById(R.id.iv_lock);
        durationView = this.findViewById(com.sapnasappuofficialapp.R.id.tv_duration);
        setClickListeners();
        bindDetails();
    }

    /**
     * Used for free photos: the lock overlay is hidden and the full image loads with the progress
     * bar.
     */
    public final void loadPhotoPreview() {
        paidLockLayout.setVisibility(View.GONE);
        ImageUtils.loadImageWithProgress(previewImage, Utils.getImageUrl(content), progressBar);
    }

    public final void loadVideoPreview() {
        ImageUtils.loadYoutubeThumbnail(previewImage, content.player_type, content.video_cover != null ? content.video_cover : "", content.embed_code != null ? content.embed_code : "");
        paidLockLayout.setVisibility(View.GONE);
        contentCostText.setVisibility(View.GONE);
    }

    /**
     * Routes every tappable view to onClick, which dispatches on the view id.
     */
    public final void setClickListeners() {
        findViewById(com.sapnasappuofficialapp.R.id.iv_back).setOnClickListener(this);
        commentCountView.setOnClickListener(this);
        likeCountView.setOnClickListener(this);
        playVideoIcon.setOnClickListener(this);
        paidLockLayout.setOnClickListener(this);
    }

    /**
     * coins must parse as an int; null or a value of zero or less counts as free. For example,
     * coins "5" on an unpurchased item leads to showLockedPreview, which shows "Unlock premium
     * content for 5 coins."
     */
    public final void applyPhotoLock() {
        // Check whether content is paid content
        if (content.coins != null && Integer.parseInt(content.coins) > 0) {
            // Check whether content has been unlocked by user
            if (Utils.isPurchased(content._id)) {
                showUnlockedPhoto();
            } else {
                showLockedPreview();
            }
        } else {
            loadPhotoPreview();
        }
    }

    public final void applyVideoLayout() {
        // Shows the duration when present; hides it when it is empty but a caption exists; leaves
        // the inflated visibility when both are empty.
        if (content.duration != null && content.duration.length() > 0) {
            durationView.setVisibility(View.VISIBLE);
            ViewUtils.setTextOrHide(durationView, content.duration);
        } else if (content.caption != null && content.caption.length() > 0) {
            durationView.setVisibility(View.GONE);
        }
        // Uses the same free, purchased or locked gating as applyPhotoLock, with the same rule
        // that coins must be numeric.
        if (content.coins != null && Integer.parseInt(content.coins) > 0) {
            if (Utils.isPurchased(content._id)) {
                showUnlockedVideo();
            } else {
                showPartialVideoPreview();
            }
        } else {
            loadVideoPreview();
        }
    }

    /**
     * Writing locked on the shared content object means the caller's copy also reads as locked;
     * the image loads blurred under the overlay.
     */
    public final void showLockedPreview() {
        paidLockLayout.setVisibility(View.VISIBLE);
        contentCostText.setText(String.format("Unlock premium content for %s coins.", content.coins));
        content.locked = "true";
        ImageUtils.loadBlurredImageWithProgress(previewImage, Utils.getImageUrl(content), progressBar);
    }

    /**
     * A non-zero partial_play_duration (which must be numeric when non-empty) shows a clear
     * thumbnail with no overlay, so the play icon stays usable. For example, "30" gives the clear
     * branch, while "0", null or empty gives a blurred thumbnail with the lock overlay.
     */
    public final void showPartialVideoPreview() {
        content.locked = "true";
        if (null != content.partial_play_duration && content.partial_play_duration.length() >
                0 && Long.parseLong(content.partial_play_duration) != 0) {
            ImageUtils.loadYoutubeThumbnailWithProgress(previewImage, content.player_type, content.video_cover != null ? content.video_cover : "", content.embed_code != null ? content.embed_code : "", progressBar);
            paidLockLayout.setVisibility(View.GONE);
            contentCostText.setText(String.format("Unlock premium content for %s coins.", content.coins));
        } else {
            ImageUtils.loadBlurredYoutubeThumbnail(previewImage, content.player_type, content.video_cover != null ? content.video_cover : "", content.embed_code != null ? content.embed_code : "");
            paidLockLayout.setVisibility(View.VISIBLE);
            contentCostText.setText(String.format("Unlock premium content for %s coins.", content.coins));
        }
    }

    /**
     * Marks the shared content object as unlocked and shows the full image.
     */
    public final void showUnlockedPhoto() {
        paidLockLayout.setVisibility(View.GONE);
        content.locked = "false";
        ImageUtils.loadImageWithProgress(previewImage, Utils.getImageUrl(content), progressBar);
    }

    public final void showUnlockedVideo() {
        content.locked = "false";
        ImageUtils.loadYoutubeThumbnail(previewImage, content.player_type, content.video_cover != null ? content.video_cover : "", content.embed_code != null ? content.embed_code : "");
        paidLockLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.sapnasappuofficialapp.R.id.iv_back:
                this.dismiss();
                break;

            case R.id.ivPlayVideo:
                playVideo();
                break;

            case R.id.relative_paid_lock:
                // Starts the purchase with position 0 and this dialog as callback, so the outcome
                // arrives in onPurchaseResult.
                Utils.purchaseContent(context, content, 0, this);
                break;

            case R.id.tvCommentCount:
                openComments();
                break;
            case R.id.tvLikeCount:
                likeContent();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.prepareScreen(context);
        // Android requires window features to be requested before setContentView; the transparent
        // background and match-parent size are applied after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_preview_notification);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initViews();
    }

    @Override
    public void onStart() {
        isStarted = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        isStarted = false;
        super.onStop();
    }

    @Override
    public void show() {
        // Tracking runs only after super.show returns.
        super.show();
        Utils.trackScreen(screenName);
    }

    /**
     * Nothing happens when video_url is null or when player_type is neither "youtube" nor
     * "internal".
     */
    public final void playVideo() {
        if (content.video_url != null) {
            if ("youtube".equals(content.player_type)) {
                if (content.embed_code != null) {
                    Intent playerActivity = new Intent(context, YouTubeActivity.class);
                    playerActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The YouTube screen gets embed_code under both extras; video_url is only
                    // checked for null.
                    playerActivity.putExtra("video_url", content.embed_code);
                    playerActivity.putExtra("embed", content.embed_code);
                    context.startActivity(playerActivity);
                } else {
                    Toast.makeText(context, "Currently this video is not available.", Toast.LENGTH_SHORT).show();
                }
            } else if ("internal".equals(content.player_type)) {
                if (content.video_url.length() > 0) {
                    // Builds a one-item playlist from this content so the internal player can open
                    // it directly.
                    Intent playerActivity = new Intent(context, ExoplayerPlayListView.class).putExtra("BUCKET_CODE", content.code);
                    playerActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    playerActivity.putExtra("VIDEO_URL", content.video_url);
                    playerActivity.putExtra("COVER_IMG", content.video_cover != null ? content.video_cover : "");
                    playerActivity.putExtra("VIDEO_NAME", (null != content.name && content.name.length() > 0) ? content.name : (null != content.caption && content.caption.length() > 0) ? content.caption : "");
                    playerActivity.putExtra("VIDEO_ID", null != content._id ? content._id : "");
                    playerActivity.putExtra("COINS", null != content.coins ? content.coins : "");
                    playerActivity.putExtra("POSITION", content);
                    ArrayList<VideoBucketContentsData> videoList = new ArrayList<>();
                    VideoBucketContentsData videoBucketContentsData = new VideoBucketContentsData();
                    videoBucketContentsData._id = content._id;
                    videoBucketContentsData.video_cover = videoBucketContentsData.video_url = content.video_url;
                    videoBucketContentsData.embed_code = content.embed_code;
                    videoBucketContentsData.player_type = content.player_type;
                    // The name falls back to the caption, then to an empty string.
                    videoBucketContentsData.name = (null != content.name && content.name.length() > 0) ? content.name : (null != content.caption && content.caption.length() > 0) ? content.caption : "";
                    videoBucketContentsData.coins = content.coins;
                    videoBucketContentsData.partial_play_duration = content.partial_play_duration;
                    videoBucketContentsData.type = content.type;
                    videoList.add(videoBucketContentsData);
                    playerActivity.putParcelableArrayListExtra("VIDEO_LIST", videoList);
                    context.startActivity(playerActivity);
                } else {
                    Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public final void openComments() {
        try {
            // The double-click guard runs before the network check, and any exception is printed
            // rather than thrown.
            if (!Utils.isDoubleClick()) {
                if (Utils.isNetworkAvailable(context)) {
                    CommentsActivity.launch(context, content._id, content.code, content.bucket_id, -1, "");
                } else {
                    Toast.makeText(context, context.getString(R.string.msg_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the view optimistically before the server call: a user who is not logged in is sent
     * to login, otherwise the count goes up by one at once.
     */
    public final void likeContent() {
        if (Utils.isNetworkAvailable(context)) {
            if (!Utils.isDoubleClick()) {
                if (!SingletonUserInfo.getInstance().isUserDataStored()) {
                    Utils.logEvent(screenName, "Like : " + content._id, "Not Logged In");
                    Utils.openLogin(context);
                } else {
                    Long likeCount = 0L;
                    // The digit check keeps a malformed count from throwing; for example, "41"
                    // becomes 42, while null or "abc" starts at 0 and becomes 1.
                    if (null != content.like_count && content.like_count.matches("\\d+")) {
                        likeCount = Long.parseLong(content.like_count);
                    }
                    ++likeCount;
                    // A count of exactly 1 shows as "1", and any higher count goes through
                    // formatCount.
                    String displayString = likeCount > 1 ? "" + Utils.formatCount(likeCount) : "1";
                    likeCountView.setText(displayString);
                    likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_feed_white, 0, 0, 0);
                    // The like is saved locally before it is posted, and the success callback only
                    // logs.
                    Utils.saveLike(content._id);
                    Utils.postLike(content._id, screenName, true, new Utils.Callback() {
                        @Override
                        public void onSuccess() {
                            Utils.logEvent(screenName, "Like : " + content._id, "Success");
                        }
                    });
                }
            }
        } else {
            // When offline, the log entry uses the name if there is one and the id otherwise.
            if (null != content.name && content.name.length() > 0) {
                Utils.logEvent(screenName, "Like : " + content.name, "No Internet");
            } else {
                Utils.logEvent(screenName, "Like : " + content._id, "No Internet");
            }
            Toast.makeText(context, context.getString(R.string.msg_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPurchaseResult(boolean isPurchased, int position) {
        if (isPurchased) {
            String placeholder = "", coverUrl = "";
            if (content.photo_cover != null && !content.photo_cover.isEmpty()) {
                placeholder = content.photo_cover;
            }
            if (content.video_cover != null && !content.video_cover.isEmpty()) {
                placeholder = content.video_cover;
            }
            coverUrl = placeholder;
            ImageUtils.loadImageWithProgress(previewImage, coverUrl, progressBar);
            paidLockLayout.setVisibility(View.GONE);
            purchaseListener.onPurchaseResult(true, position);
        }
        // This check runs whether or not the purchase succeeded.
        if (SingletonUserInfo.getInstance().isEpuBucket() && !SingletonUserInfo.getInstance().isMobileVerified()) {
            final Dialog authenticationDialog = new Dialog(context, R.style.DialogSlideAnimTwo);
            Utils.showMobileVerificationDialog(context, authenticationDialog, false, false, new Utils.CallbackWithMsg(){
                @Override
                public void onMessage(String msg) {
                    // Casts context to Activity, so the dialog must be built with an Activity
                    // context for this path; afterwards it sends a "balanceUpdated" broadcast.
                    Utils.showMessage((Activity) context, msg);

                    Intent balanceBroadCast = new Intent("balanceUpdated");
                    context.sendBroadcast(balanceBroadCast);
                }
            });
        }
    }
}
