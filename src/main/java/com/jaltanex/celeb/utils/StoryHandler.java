/*
 * Shows a full-screen story viewer: loadStories fetches the contents of the "story" bucket from
 * the API, and displayStories builds a dialog whose StoriesProgressView decides when to move
 * between photos and videos. Photos load through Picasso into an ImageView. Videos play through
 * one SimpleExoPlayer, which startPlayer builds and playVideo then reuses with new sources while
 * isPlaying is true. Story progress is paused while an image loads, while video buffers or is not
 * set to play, and while a finger rests on the screen, then resumed. stopStory releases the
 * player, destroys the progress view, dismisses the dialog and asks HomeScreen to refresh; it runs
 * on completion, on dismissal and before a promotion is opened.
 */
package com.jaltanex.celeb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.models.BucketDetails;
import com.jaltanex.celeb.models.BucketInnerContent;
import com.jaltanex.celeb.models.MenuBucket;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

public class StoryHandler {


    /**
     * Host screen. displayStories, the label click and stopStory cast it to HomeScreen, so it must
     * be a HomeScreen instance.
     */
    public Activity activity;

    /**
     * Dialog currently on screen; loadStories dismisses and clears an earlier one before fetching
     * again.
     */
    public Dialog dialog;

    /**
     * Bound to the looper of the thread that builds this object; used to post progress pause and
     * resume, and passed to HLS media sources.
     */
    public Handler handler = new Handler();

    /**
     * Set by startPlayer once a player exists, so showVideo only swaps the media source; stopStory
     * clears it after release, so the next video builds a new player.
     */
    public boolean isPlaying = false;
    public StoriesProgressView storiesProgressView;
    /**
     * One player shared by startPlayer, playVideo, the touch listener, the prev and next callbacks
     * and stopStory.
     */
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;
    /**
     * Built in startPlayer and reused by every later playVideo call, so playVideo needs
     * startPlayer to have run first.
     */
    public DefaultDataSourceFactory dataSourceFactory;
    public DefaultExtractorsFactory extractorsFactory;

    /**
     * One-based position of the story to open first, set through setStoryIndex and consumed by
     * getStartIndex.
     */
    public String storyIndex = "1";

    /**
     * Looked up once, by the code "story", when this object is built; if it or its _id is null,
     * loadStories shows only an error toast.
     */
    public BucketDetails bucketDetails;

    public StoryHandler(Activity activity) {
        this.activity = activity;

        bucketDetails = SingletonUserInfo.getInstance().getBucketDetailsByCode("story");
    }

    /**
     * Posted instead of called directly, so the pause runs on the handler's thread after the
     * current work; storiesProgressView must be set by then, which displayStories does before any
     * content loads.
     */
    public final void pauseProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                storiesProgressView.pause();
            }
        });
    }

    /**
     * Counterpart of pauseProgress, posted the same way.
     */
    public final void resumeProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                storiesProgressView.resume();
            }
        });
    }

    /**
     * Closes any open viewer, then asks the API for the bucket's contents and opens the viewer
     * only when the list holds at least one item.
     */
    public void loadStories() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (bucketDetails != null && bucketDetails._id != null) {
            // The loading spinner is dismissed in both callbacks, whatever the outcome.
            ProgressBarHelper.getInstance(activity).show();

            ApiClient.getApi().getContentsListByStory("5fa8f4c36338907a362481b2", "android", "1.0.0", bucketDetails._id, true)
                    .enqueue(new RestCallBack<MenuBucket>() {
                        @Override
                        public void onSuccess(Response<MenuBucket> response) {
                            ProgressBarHelper.getInstance(activity).dismiss();
                            if (response.body() != null) {
                                // The status_code in the body is checked on its own; a value other
                                // than 200 shows the server's message instead.
                                if (response.body().status_code == HttpURLConnection.HTTP_OK) {

                                    // A missing or empty list shows the "no stories" toast, so
                                    // displayStories never receives an empty list from here.
                                    if (response.body().data.list != null && response.body().data.list.size() > 0) {
                                        displayStories(response.body().data.list);
                                    } else {
                                        Toast.makeText(activity.getApplicationContext(),
                                                R.string.txt_no_stories, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(activity.getApplicationContext(),
                                            response.body().message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity.getApplicationContext(),
                                        R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            ProgressBarHelper.getInstance(activity).dismiss();
                            Toast.makeText(activity.getApplicationContext(),
                                    s, Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Toast.makeText(activity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the dialog, sets one progress segment per item, shows the start item and connects the
     * progress callbacks, taps and the label link to the shared index.
     */
    public final void displayStories(ArrayList<BucketInnerContent> bucketInnerContents) {

        dialog = createDialog();
        // The HomeScreen casts and refreshes sit in the try, so a failure there is only logged and
        // the wiring below still runs.
        try {
            dialog.show();
            ((HomeScreen) activity).refreshCelebyteFragments();
            ((HomeScreen) activity).refreshWardrobeFragments();
        } catch (Exception e) {
            e.printStackTrace();
        }

        storiesProgressView = (StoriesProgressView) dialog.findViewById(R.id.storyView);
        final ImageView imageView = (ImageView) dialog.findViewById(R.id.image_view);
        final SimpleExoPlayerView videoView = (SimpleExoPlayerView) dialog.findViewById(R.id.video_view);
        final TextView textView = (TextView) dialog.findViewById(R.id.text_view);
        final View reverse = dialog.findViewById(R.id.iv_prev);
        final View skip = dialog.findViewById(R.id.iv_next);
        final View container = dialog.findViewById(R.id.container);
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.pb_preview);

        // One duration in milliseconds per item, in list order; these become the lengths of the
        // progress segments.
        long[] durations = new long[bucketInnerContents.size()];

        for (int i = 0; i < bucketInnerContents.size(); i++) {
            if ("photo".equalsIgnoreCase(bucketInnerContents.get(i).type)) {
                durations[i] = (long) 3 * 1000; // only for photo set duration as 3 seconds
            } else {
                // Any type other than photo, in any case, uses the item's "mm:ss" duration, so
                // "01:30" gives 90000 ms and a null or empty duration gives 0.
                durations[i] = parseDuration(bucketInnerContents.get(i).duration);
            }
        }

        storiesProgressView.setStoriesCountWithDurations(durations);

        // Kept in a one-element array so the anonymous listeners below can read and change the
        // current index.
        final int[] currentIndex = {getStartIndex(bucketInnerContents.size())};

        // Only a type of exactly "photo" goes to showPhoto; every other type is shown as a video.
        if ("photo".equals(bucketInnerContents.get(currentIndex[0]).type)) {
            showPhoto(imageView, videoView, textView, progressBar, bucketInnerContents.get(currentIndex[0]));
        } else {
            showVideo(imageView, videoView, textView, progressBar, bucketInnerContents.get(currentIndex[0]));
        }

        // The progress view calls onPrev and onNext as segments change; each callback stops the
        // current video, and the bounds checks keep the index inside the list.
        storiesProgressView.setStoriesListener(new StoriesProgressView.StoriesListener() {
            @Override
            public void onPrev() {
                if (player != null) {
                    player.stop();
                }
                // At the first item only the player is stopped and the index stays at 0.
                if (currentIndex[0] > 0) {

                    currentIndex[0] = currentIndex[0] - 1;
                    if ("photo".equals(bucketInnerContents.get(currentIndex[0]).type)) {
                        showPhoto(imageView, videoView, textView, progressBar, bucketInnerContents.get(currentIndex[0]));
                    } else {
                        showVideo(imageView, videoView, textView, progressBar, bucketInnerContents.get(currentIndex[0]));
                    }
                }
            }

            @Override
            public void onNext() {
                if (player != null) {
                    player.stop();
                }
                // At the last item only the player is stopped; finishing the last segment is
                // handled by onComplete.
                if (currentIndex[0] < bucketInnerContents.size() - 1) {
                    currentIndex[0] = currentIndex[0] + 1;
                    if ("photo".equals(bucketInnerContents.get(currentIndex[0]).type)) {
                        showPhoto(imageView, videoView, textView, progressBar, bucketInnerContents.get(currentIndex[0]));
                    } else {
                        showVideo(imageView, videoView, textView, progressBar, bucketInnerContents.get(currentIndex[0]));
                    }
                }
            }

            @Override
            public void onComplete() {
                // Runs after the last segment ends, closing the viewer.
                stopStory();
            }
        });
        // Starts the segments at the same index as the item shown above, so progress and content
        // match.
        storiesProgressView.startStories(currentIndex[0]);

        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These only move the progress view, which then calls onPrev or onNext to change
                // the content.
                storiesProgressView.reverse();
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storiesProgressView.skip();
            }
        });

        // Holding a finger down pauses progress and any video, and lifting it resumes both.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pauseProgress();
                    if ("video".equals(bucketInnerContents.get(currentIndex[0]).type)) {
                        if (player != null) {
                            player.setPlayWhenReady(false);
                        }
                    }
                    Log.d("StoryHandler", "onTouch -> ACTION_DOWN");
                    // Returning true for ACTION_DOWN is what makes the view deliver the later
                    // ACTION_UP to this listener.
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    resumeProgress();
                    if ("video".equals(bucketInnerContents.get(currentIndex[0]).type)) {
                        if (player != null) {
                            player.setPlayWhenReady(true);
                        }
                    }
                    Log.d("StoryHandler", "onTouch -> ACTION_UP");
                    return true;
                } else {
                    Log.d("StoryHandler", "onTouch -> " + event.getAction());
                }
                return false;
            }
        });
        // Dismissal by back or by a touch outside, which createDialog allows, also goes through
        // stopStory, so the player is released.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopStory();
            }
        });

        // The label opens the current item's promotion: "external_url" opens a web view with
        // promotion_value and webview_label; any other type is handed to HomeScreen as a deeplink.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs first so the video stops and the dialog closes before the promotion opens.
                stopStory();
                if ("external_url".equals(bucketInnerContents.get(currentIndex[0]).promotion_type)) {
                    Utils.openWebView(activity, bucketInnerContents.get(currentIndex[0]).promotion_value, bucketInnerContents.get(currentIndex[0]).webview_label);
                } else {
                    // A fresh intent carries only these two extras and replaces the activity's
                    // intent, which handleDeepLink then reads.
                    Intent intent = new Intent();
                    intent.putExtra("deeplink", bucketInnerContents.get(currentIndex[0]).promotion_type);
                    intent.putExtra("content_id", bucketInnerContents.get(currentIndex[0]).promotion_value);
                    activity.setIntent(intent);
                    ((HomeScreen) activity).handleDeepLink();
                }
            }
        });
    }

    /**
     * Starts the image load, which pauses progress until it ends, then shows the image in place of
     * the video and shows the label only when webview_label is non-empty.
     */
    public final void showPhoto(final ImageView imageView, SimpleExoPlayerView videoView, final TextView textView,
                           final ProgressBar progressBar, BucketInnerContent content) {

        loadImage(content.photo.cover, imageView, progressBar);
        imageView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(content.webview_label)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content.webview_label);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the existing player when isPlaying is true; otherwise startPlayer builds one. The
     * label is shown or hidden the same way as in showPhoto.
     */
    public final void showVideo(ImageView imageView, SimpleExoPlayerView videoView, TextView textView,
                           ProgressBar progressBar, BucketInnerContent content) {

        videoView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        if (isPlaying) {
            playVideo(content.video.url);
        } else {
            startPlayer(videoView, progressBar, content.video.url);
        }

        if (!TextUtils.isEmpty(content.webview_label)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content.webview_label);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    // storyIndex is 1-based; it is reset to "1" once it has been read
    public final int getStartIndex(int size) {
        int index = 0;
        if (storyIndex != null) {
            try {
                index = Integer.parseInt(storyIndex);
                // Values outside 1..size fall back to the first item: with size 5, "3" gives index
                // 2, while "0" and "6" give 0.
                if (index > size || index <= 0) {
                    index = 0;
                } else {
                    index = index - 1;
                }
                // A value that fails to parse skips this reset, so it stays in storyIndex and the
                // index returned is 0.
                storyIndex = "1";
            } catch (Exception e) {
                Log.d("StoryHandler", "Error occurred while retrieving story index");
            }
        }
        return index;
    }

    /**
     * Shows the spinner and pauses progress until Picasso reports back; both success and error
     * hide the spinner and resume progress.
     */
    public final void loadImage(String url, final ImageView imageView, final ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        pauseProgress();
        // On a null imageView or a blank url it shows a toast and returns, leaving the spinner and
        // the pause set just above.
        if (imageView == null || TextUtils.isEmpty(url.trim())) {
            Toast.makeText(activity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
            return;
        }

        Picasso.get()
                .load(url)
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                        resumeProgress();
                    }

                    @Override
                    public void onError(Exception e) {
                        progressBar.setVisibility(View.GONE);
                        resumeProgress();
                        Toast.makeText(activity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds a full-screen dialog with a transparent window from dialog_story_view, which touches
     * outside can cancel.
     */
    @NotNull
    public final Dialog createDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_story_view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    // duration is given as "mm:ss"
    public final long parseDuration(String duration) {
        // A null or empty duration gives 0.
        if (duration == null || duration.isEmpty()) {
            return 0;
        }

        String minutes, seconds;
        // For example "02:05" becomes 2 * 60 * 1000 + 5 * 1000 = 125000 ms; a part that is not a
        // number is logged and 0 is returned.
        String[] value = duration.split(":");
        minutes = value[0];
        seconds = value[1];

        int MILLIS_IN_SEC = 1000, SEC_IN_MIN = 60;
        long durationInMilli = 0;
        try {
            durationInMilli = Integer.parseInt(minutes) * SEC_IN_MIN * MILLIS_IN_SEC +
                    (Integer.parseInt(seconds) * MILLIS_IN_SEC);
        } catch (Exception e) {
            Log.d("StoryHandler", "Error occurred while parsing video duration");
        }
        return durationInMilli;
    }

    /* ------------------------------ Video -----------------------------------*/

    public final void startPlayer(PlayerView playerCover, final ProgressBar progressBar, String url) {
        // Releases any earlier player, builds a new one with adaptive track selection, attaches it
        // to the view, creates the factories playVideo needs, then starts the given URL.
        String userAgent;

        if (player != null) {
            player.release();
        }

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder().build());
        DefaultLoadControl loadControl = new DefaultLoadControl();

        player = ExoPlayerFactory.newSimpleInstance(activity, trackSelector, loadControl);

        // The built-in controller is off because taps control navigation, and the video is scaled
        // to fit inside the view.
        playerCover.setUseController(false);
        playerCover.requestFocus();
        playerCover.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerCover.setPlayer(player);

        userAgent = Util.getUserAgent(activity.getApplicationContext(), activity.getPackageName());
        dataSourceFactory = new DefaultDataSourceFactory(activity.getApplicationContext(), userAgent, bandwidthMeter);
        extractorsFactory = new DefaultExtractorsFactory();

        // Only onPlayerStateChanged acts; the other callbacks log or do nothing.
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
                Log.v("StoryHandler", "Listener-onTimelineChanged...");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.v("StoryHandler", "Listener-onTracksChanged...");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.v("StoryHandler", "Listener-onLoadingChanged...isLoading:" + isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.v("StoryHandler", "Listener-onPlayerStateChanged..." + playbackState + "shouldPlay -> " + playWhenReady);

                // While set to play, buffering shows the spinner and pauses progress, and any
                // other state hides it and resumes; while not set to play, as when a finger is
                // held down, progress stays paused.
                if (playWhenReady) {
                    if (playbackState == Player.STATE_BUFFERING) {
                        progressBar.setVisibility(View.VISIBLE);
                        pauseProgress();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        resumeProgress();
                    }
                } else {
                    pauseProgress();
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.v("StoryHandler", "Listener-onPlayerError...");
            }


            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v("StoryHandler", "Listener-onPlaybackParametersChanged...");
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.v("StoryHandler", "Listener-onPositionDiscontinuity...");
            }
        });

        // Set before the first playVideo call so that later videos reuse this player.
        isPlaying = true;
        playVideo(url);
    }

    public final void playVideo(String url) {
        BaseMediaSource mediaSource;
        // The text after the last dot picks the source: "…/clip.m3u8" becomes an HLS source, while
        // "…/clip.mp4" uses the extractor factories built in startPlayer.
        if (url.substring(url.lastIndexOf(".")).equals(".m3u8")) {
            mediaSource = new HlsMediaSource(Uri.parse(url), dataSourceFactory, handler, null);
        } else {
            mediaSource = new ExtractorMediaSource(Uri.parse(url), dataSourceFactory, extractorsFactory, null, null);
        }
        // prepare replaces whatever source the player had, and playback starts once it is ready.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    /**
     * Called on completion, on dismissal and from the label click; each step checks its own state
     * first, so it can run more than once.
     */
    public void stopStory() {
        if (player != null) {
            player.stop();
            player.release();
            isPlaying = false;
        }
        if (storiesProgressView != null) {
            storiesProgressView.destroy();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The HomeScreen refreshes are skipped once the activity is destroyed.
        if (activity != null && !activity.isDestroyed()) {
            ((HomeScreen) activity).refreshCelebyteViews();
        }
        if (activity != null && !activity.isDestroyed()) {
            ((HomeScreen) activity).refreshWardrobeViews();
        }
    }

    /**
     * Takes a one-based position as text, read once by the next displayStories call.
     */
    public void setStoryIndex(String index) {
        this.storyIndex = index;
    }
}
