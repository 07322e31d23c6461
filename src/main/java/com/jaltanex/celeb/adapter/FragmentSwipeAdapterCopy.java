/*
 * Pages through a list of bucket contents, photos or videos, as swipeable full-size views. Each
 * page is either free, paid but bought, or paid and locked behind a blurred image with a price
 * overlay. instantiateItem inflates a page, points the shared view fields at its children, binds
 * the content by type and price, then wires the clicks. The bind helpers write "true" or "false"
 * into each entry's locked field. The play button later reads that field to choose between
 * starting a purchase through Utils and opening a player activity.
 */
package com.jaltanex.celeb.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.activity.ExoplayerView;
import com.jaltanex.celeb.activity.YouTubeActivity;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.interfaces.ContentPurchaseResponse;
import com.jaltanex.celeb.models.sqlite.BucketContentsData;
import com.jaltanex.celeb.utils.ImageUtils;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.razrcorp.customui.TouchImageView;

import java.util.ArrayList;

public class FragmentSwipeAdapterCopy extends PagerAdapter {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private DisplayImageOptions displayOptions;
    private ClickItemPosition clickListener;
    /**
     * These view fields belong to the page inflated most recently. Each instantiateItem call
     * overwrites them, so the bind helpers and bindClickListeners act on the page being built and
     * must run inside that call.
     */
    private TouchImageView imageView;
    private ProgressBar progressBar;
    private RelativeLayout lockLayout;
    /**
     * Holds only entries with a non-null _id, because every entry arrives through addItem.
     */
    private ArrayList<BucketContentsData> bucketContents = new ArrayList<>();
    private ImageView playButton;
    private TextView costText;
    private TextView durationText;

    public FragmentSwipeAdapterCopy(Context context, ArrayList<BucketContentsData> bucketContents, ClickItemPosition clickListener) {
        this.context = context;
        addAll(bucketContents);
        this.clickListener = clickListener;
        mLayoutInflater = LayoutInflater.from(context);
        initDisplayOptions();
    }

    /**
     * Wires the page that instantiateItem has just built. The final locals capture that page's
     * play button and entry, so its clicks still reach them after later pages overwrite the
     * fields.
     */
    private void bindClickListeners(final int position) {
        final BucketContentsData bucketContent = bucketContents.get(position);
        final ImageView pagePlayButton = playButton;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = bucketContent.type;
                if (type == null)
                    return;
                // Tapping the image of a video page acts as a tap on its play button; taps on
                // other types do nothing here.
                if (type.equals("video")) {
                    pagePlayButton.callOnClick();
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String locked = bucketContent.locked;
                // locked holds the string the bind helpers wrote: "true" starts a purchase, while
                // any other value or null plays the item. clickListener must also implement
                // ContentPurchaseResponse, or the cast throws ClassCastException.
                if(locked != null){
                    if (locked.equals("true")) {
                        Utils.purchaseContent(context, bucketContent, position, (ContentPurchaseResponse) clickListener);
                    } else {
                        playItem(position);
                    }
                } else {
                    playItem(position);
                }
            }
        });
    }

    /**
     * Handles a paid photo not yet bought: it shows the lock overlay with the price, marks the
     * entry locked and loads a blurred image. For example, coins "50" gives "Unlock premium
     * content for 50 coins.".
     */
    private void bindLockedPhoto(BucketContentsData bucketContent){
        lockLayout.setVisibility(View.VISIBLE);
        costText.setText("Unlock premium content for " + bucketContent.coins + " coins.");
        bucketContent.locked = "true";
        ImageUtils.loadBlurredImageWithProgress(
                imageView,
                Utils.getImageUrl(bucketContent),
                progressBar
        );
    }

    /**
     * Puts a paid, unbought video in the same locked state as bindLockedPhoto, but with a blurred
     * video thumbnail. A null player_type is passed as "internal", and a null cover or embed code
     * as an empty string.
     */
    private void bindLockedVideo(BucketContentsData bucketContent){
        bucketContent.locked = "true";
        ImageUtils.loadBlurredYoutubeThumbnail(
                imageView,
                bucketContent.player_type == null ? "internal" : bucketContent.player_type,
                bucketContent.video_cover == null ? "" : bucketContent.video_cover,
                bucketContent.embed_code == null ? "" : bucketContent.embed_code
        );
        lockLayout.setVisibility(View.VISIBLE);
        costText.setText("Unlock premium content for " + bucketContent.coins + " coins.");
    }

    /**
     * Handles a photo the user has bought: it hides the overlay, marks the entry unlocked and
     * loads the full image with the progress bar.
     */
    private void bindPhotoUnlocked(BucketContentsData bucketContent){
        lockLayout.setVisibility(View.GONE);
        bucketContent.locked = "false";
        ImageUtils.loadImageWithProgress(imageView,Utils.getImageUrl(bucketContent), progressBar);
    }

    private void bindVideoUnlocked(BucketContentsData bucketContent){
        bucketContent.locked = "false";

        ImageUtils.loadYoutubeThumbnail(
                imageView,
                bucketContent.player_type == null ? "internal" : bucketContent.player_type,
                bucketContent.video_cover == null ? "" : bucketContent.video_cover,
                bucketContent.embed_code == null ? "" : bucketContent.embed_code
        );
        lockLayout.setVisibility(View.GONE);
    }

    /**
     * Takes the same steps as bindPhotoUnlocked, and is used when coins is null or not above zero.
     */
    private void bindPhotoFree(BucketContentsData bucketContent){
        lockLayout.setVisibility(View.GONE);
        bucketContent.locked = "false";
        ImageUtils.loadImageWithProgress(imageView, Utils.getImageUrl(bucketContent), progressBar);
    }

    /**
     * Opens a player chosen by player_type. "youtube" needs embed_code and "internal" needs
     * video_url; a missing value shows a toast instead. A null or any other player_type does
     * nothing.
     */
    private void playItem(int position) {
        if(bucketContents.get(position).player_type != null){
            switch (bucketContents.get(position).player_type) {
                case "youtube":
                    if(bucketContents.get(position).embed_code != null){
                        Intent intent = new Intent(context, YouTubeActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not
                        // an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("embed", bucketContents.get(position).embed_code);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "Currently video this is not available.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "internal":
                    if(bucketContents.get(position).video_url != null){
                        Intent intent = new Intent(context, ExoplayerView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("VIDEO_URL", bucketContents.get(position).video_url);
                        // A null cover or name reaches the player as an empty string.
                        intent.putExtra("COVER_IMG", bucketContents.get(position).video_cover != null ? bucketContents.get(position).video_cover : "");
                        intent.putExtra("VIDEO_NAME", bucketContents.get(position).name != null ? bucketContents.get(position).name : "");
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "Something wrong", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    private void initDisplayOptions() {
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(1000))
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        return bucketContents == null ? 0 : bucketContents.size();
    }

    /**
     * Builds one page: inflate, set the shared view fields, bind by type, add to the container,
     * then bind clicks. bindClickListeners has to come after the fields are set, because it reads
     * them.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.row_swipe_image, container, false);
        imageView = (TouchImageView) itemView.findViewById(R.id.iv_swipe);
        progressBar = (ProgressBar) itemView.findViewById(R.id.main_progress);
        playButton = (ImageView) itemView.findViewById(R.id.ivPlayVideo);
        lockLayout = (RelativeLayout) itemView.findViewById(R.id.relative_paid_lock);
        costText = (TextView) itemView.findViewById(R.id.tv_content_cost);
        durationText = (TextView) itemView.findViewById(com.sapnasappuofficialapp.R.id.tv_duration);

        // The lock overlay reports taps as onItemClick2 with 0, the page position and the whole
        // list.
        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    clickListener.onItemClick2(0, position, bucketContents);
                }
            }
        });

        if (bucketContents ==  null) {
            imageView.setImageResource(R.drawable.gallery_icon);
        } else {
            // A null type leaves the page unbound. "photo" hides the play button, "video" shows it
            // and hides the spinner, and any other type only hides the spinner.
            if(bucketContents.get(position).type != null) {
                switch (bucketContents.get(position).type) {
                    case "photo":
                        playButton.setVisibility(View.GONE);
                        bindPhoto(bucketContents.get(position));
                        break;
                    case "video":
                        playButton.setVisibility(View.VISIBLE);
                        bindVideo(bucketContents.get(position));
                        progressBar.setVisibility(View.GONE);
                        break;
                    default:
                        progressBar.setVisibility(View.GONE);
                        break;
                }
            }
        }

        // Index 0 inserts the new page first among the container's children.
        container.addView(itemView, 0);
        bindClickListeners(position);
        return itemView;
    }

    /**
     * Shows the duration text when a duration is present. With no duration but a caption it hides
     * that text, and with neither it leaves the layout's visibility. Price then picks the branch:
     * paid and bought unlocks, paid and not bought locks, and otherwise the plain thumbnail is
     * shown.
     */
    private void bindVideo(BucketContentsData bucketItem) {
        if (bucketItem.duration != null && bucketItem.duration.length() > 0) {
            durationText.setVisibility(View.VISIBLE);
            ViewUtils.setTextOrHide(durationText, bucketItem.duration);
        } else if (bucketItem.caption != null && bucketItem.caption.length() > 0) {
            durationText.setVisibility(View.GONE);
        }

        // coins is text, so a non-numeric value makes Integer.parseInt throw
        // NumberFormatException. For example, "10" counts as paid and "0" as free.
        if (bucketItem.coins != null && Integer.parseInt(bucketItem.coins) > 0) {
            if (Utils.isPurchased(bucketItem._id)) {
                bindVideoUnlocked(bucketItem);
            } else {
                bindLockedVideo(bucketItem);
            }
        } else {
            bindPlainMedia(bucketItem);
        }
    }

    /**
     * Uses the same price rule as bindVideo: with coins "30", a purchase record for _id shows the
     * full photo and no record shows the locked blur.
     */
    private void bindPhoto(BucketContentsData bucketItem) {
        if (bucketItem.coins != null && Integer.parseInt(bucketItem.coins) > 0) {
            if (Utils.isPurchased(bucketItem._id)){
                bindPhotoUnlocked(bucketItem);
            } else {
                bindLockedPhoto(bucketItem);
            }
        } else {
            bindPhotoFree(bucketItem);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public BucketContentsData getBucketContent(int position){
        return bucketContents.get(position);
    }

    /**
     * Shows a free video's thumbnail with the lock overlay and price text hidden. Unlike the other
     * helpers it leaves locked unchanged, so a "true" already in the data still sends play taps to
     * purchase.
     */
    private void bindPlainMedia(BucketContentsData bucketContent){
        ImageUtils.loadYoutubeThumbnail(
                imageView,
                bucketContent.player_type == null ? "internal" : bucketContent.player_type,
                bucketContent.video_cover == null ? "" : bucketContent.video_cover,
                bucketContent.embed_code == null ? "" : bucketContent.embed_code
        );
        lockLayout.setVisibility(View.GONE);
        costText.setVisibility(View.GONE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the row root returned by instantiateItem, so this cast needs
        // row_swipe_image's root to be a RelativeLayout.
        RelativeLayout item = (RelativeLayout) object;
        container.removeView(item);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every entry goes through addItem, so nulls and entries without an _id are dropped; a null
     * list throws NullPointerException.
     */
    public void addAll(ArrayList<BucketContentsData> bucketContentData){
        for(BucketContentsData bucketContent:bucketContentData){
            addItem(bucketContent);
        }
    }

    public void addItem(BucketContentsData bucketContent) {
        if(bucketContent != null && bucketContent._id != null){
            bucketContents.add(bucketContent);
            // notifyDataSetChanged runs once for each entry that is added.
            notifyDataSetChanged();
        }
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) { }
}
