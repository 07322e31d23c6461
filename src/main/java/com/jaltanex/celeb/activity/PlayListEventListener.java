/*
 * Handles ExoPlayer events for the playlist activity and enforces its paid and partial-play rules,
 * item by item. Activity state is read and written only through the ExoplayerPlayListView static
 * accessors, and the current item is looked up in playList at the player's current window index.
 * onTracksChanged and STATE_READY schedule a player message at the partial-play position; if the
 * item is paid and unpurchased when the message arrives, purchaseCurrentVideo pauses and shows the
 * purchase dialog. onPositionDiscontinuity reports a finished item, refreshes the current name,
 * id, coins and title, then decides whether the new item plays. ResumePlaybackRunnable uses this
 * listener to reach the activity after a delay.
 */
package com.jaltanex.celeb.activity;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.models.sqlite.BucketContentsData;
import com.jaltanex.celeb.models.sqlite.VideoBucketContentsData;
import com.jaltanex.celeb.utils.MoEngageUtil;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class PlayListEventListener implements ExoPlayer.EventListener  {
    /**
     * The listener holds the activity for as long as the player keeps the listener registered.
     */
    public final ExoplayerPlayListView playListView;

    public PlayListEventListener(ExoplayerPlayListView exoplayerPlayListView) {
        this.playListView = exoplayerPlayListView;
    }

    /**
     * Sends a player message at partial_play_duration milliseconds into the current window. The
     * target reads the window index again when the message is delivered, so the check applies to
     * whatever item is playing then.
     */
    public final void scheduleTrialCheck() {
        // Delivered at the partial-play position: asks to buy an unpurchased paid video
        PlayerMessage.Target target = (messageType, message) -> {
            VideoBucketContentsData currentPlayback = (VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex());
            if (!Utils.isPurchased(currentPlayback._id) && isPaidVideo(currentPlayback)
                    && ((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex())).partial_play_duration != null
                    && ((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex())).partial_play_duration.length() > 0
                    && Long.parseLong(((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex())).partial_play_duration) > 0) {
                purchaseCurrentVideo();
            } else {
                ExoplayerPlayListView.getPlayerView(playListView).setUseController(true);
            }
        };
        // The duration is read only to log one fifth of it; the message position comes from
        // partial_play_duration.
        long duration = ExoplayerPlayListView.getPlayer(playListView).getDuration();
        long trialDuration = duration / 5;
        Log.d(ExoplayerPlayListView.getLogTag(playListView), "trialDuration -> " + trialDuration);
        try {
            long pPlayDur = Long.parseLong(((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex())).partial_play_duration);
            // A positive trial length on an unpurchased item hides the controller, so the user
            // cannot seek past the trial position. Otherwise the controller stays available.
            if (pPlayDur > 0 && !Utils.isPurchased(((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex()))._id)) {
                ExoplayerPlayListView.getPlayerView(playListView).setUseController(false);
            } else {
                ExoplayerPlayListView.getPlayerView(playListView).setUseController(true);
            }
            // The handler delivers the target on the activity's thread. With delete-after-delivery
            // off, the message fires again whenever playback reaches the position again. Example:
            // "30000" fires at 30 s. Each call adds another message and cancels none. Null or
            // non-numeric text throws before send and is only printed.
            ExoplayerPlayListView.getPlayer(playListView).createMessage(target).setHandler(ExoplayerPlayListView.getHandler(playListView)).setPosition(pPlayDur).setDeleteAfterDelivery(false).send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses first so playback does not continue behind the dialog. Any dialog still showing is
     * dismissed, so only one stays open, and the new one is stored in the activity for
     * onPurchaseResult to dismiss.
     */
    public final void purchaseCurrentVideo() {
        ExoplayerPlayListView.getPlayer(playListView).setPlayWhenReady(false);
        BucketContentsData bucket = new BucketContentsData();
        bucket._id = ((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex()))._id;
        bucket.name = ((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex())).name;
        bucket.caption = ((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex())).caption;
        bucket.coins = ((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex())).coins;
        bucket.type = ((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex())).type;
        // Unlike showContentPurchaseDialog, the commercial type is computed through
        // getCommercialTypeAt instead of copied from the item.
        bucket.commercial_type = ExoplayerPlayListView.getCommercialTypeAt(playListView, ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex());
        bucket.code = ExoplayerPlayListView.getBucketCode(playListView);
        if (ExoplayerPlayListView.getPurchaseDialog(playListView) != null && ExoplayerPlayListView.getPurchaseDialog(playListView).isShowing()) {
            ExoplayerPlayListView.getPurchaseDialog(playListView).dismiss();
        }
        ExoplayerPlayListView.setPurchaseDialog(playListView, Utils.showPurchaseDialog(ExoplayerPlayListView.getActivityContext(playListView), bucket, playListView));
    }

    @Override
    public void onPlayerStateChanged(boolean b, int i) {
        Log.v(ExoplayerPlayListView.getLogTag(playListView), "Listener-onPlayerStateChanged..." + i);
        // When b is false the loading bar is always dismissed. When b is true, STATE_BUFFERING
        // shows it, STATE_READY dismisses it, schedules the trial check and records a view if user
        // data is stored, and STATE_ENDED dismisses it.
        if (b) {
            switch (i) {
                case Player.STATE_BUFFERING:
                    ExoplayerPlayListView.triggerLoadingDialog(playListView);
                    return;
                case Player.STATE_READY:
                    ExoplayerPlayListView.triggerDismissLoading(playListView);
                    scheduleTrialCheck();
                    if (SingletonUserInfo.getInstance().isUserDataStored()) {
                        // The view is recorded only when user data is stored, and again on every
                        // STATE_READY while play is requested, such as after each buffering pause.
                        Utils.recordContentView(((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex()))._id, ExoplayerPlayListView.getActivityContext(playListView));
                        return;
                    }
                    return;
                case Player.STATE_ENDED:
                    ExoplayerPlayListView.triggerDismissLoading(playListView);
                    return;
                default:
                    return;
            }
        }
        ExoplayerPlayListView.triggerDismissLoading(playListView);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object o, int i) {
        Log.v(ExoplayerPlayListView.getLogTag(playListView), "Listener-onTimelineChanged...");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
        Log.v(ExoplayerPlayListView.getLogTag(playListView), "Listener-onTracksChanged...");
        // A paid, unpurchased item whose partial_play_duration is exactly 0 is paused with the
        // controller off and gets the purchase dialog at once. Otherwise the trial check is
        // scheduled when autoplay is on.
        if (((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex())).coins != null
                && Integer.parseInt(((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex())).coins) > 0
                && !Utils.isPurchased(((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex()))._id)
                && ((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex())).partial_play_duration.length() > 0
                && Long.parseLong(((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex())).partial_play_duration) == 0) {
            // Playback is paused and the controller turned off, so the item cannot be started from
            // the controls until onPurchaseResult turns the controller on again.
            ExoplayerPlayListView.getPlayer(playListView).setPlayWhenReady(false);
            ExoplayerPlayListView.getPlayerView(playListView).setUseController(false);
            ExoplayerPlayListView.triggerPurchaseDialog(playListView);
            return;
        }
        // The activity starts the switch checked and hidden.
        if (ExoplayerPlayListView.getAutoPlaySwitch(playListView).isChecked()) {
            scheduleTrialCheck();
        }
    }

    @Override
    public void onPositionDiscontinuity(int i) {
        Log.v(ExoplayerPlayListView.getLogTag(playListView), "Listener-onPositionDiscontinuity...");
        // The new index is captured before any activity field changes, and is compared with
        // currentIndex below.
        int newIndex = ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex();
        // On DISCONTINUITY_REASON_PERIOD_TRANSITION the previous item is reported as 100% watched.
        // The report uses currentIndex and the videoId and coins values that are overwritten just
        // below.
        if (i == Player.DISCONTINUITY_REASON_PERIOD_TRANSITION) {
            String videoCommercialType = ExoplayerPlayListView.getCommercialTypeAt(playListView, ExoplayerPlayListView.getCurrentIndex(playListView));
            double watchedPercent = 100.0d;
            MoEngageUtil.trackViewedVideo(ExoplayerPlayListView.getVideoId(playListView), Utils.toInt(ExoplayerPlayListView.getCoins(playListView)), ExoplayerPlayListView.getBucketCode(playListView), ExoplayerPlayListView.getVideoName(playListView), videoCommercialType, watchedPercent);
            Log.d(ExoplayerPlayListView.getLogTag(playListView), ExoplayerPlayListView.getScreenName(playListView) + " Video viewed : " + ExoplayerPlayListView.getVideoId(playListView) + ", videoName: " + ExoplayerPlayListView.getVideoName(playListView) + ", coins: " + ExoplayerPlayListView.getCoins(playListView) + ", bucket code: " + ExoplayerPlayListView.getBucketCode(playListView) + ", commercial type: " + videoCommercialType + ", percent watched: 100");
        }
        // Refreshes the name, id and coins, which later checks here and the next transition's
        // report use, then shows the name in the title view.
        if (ExoplayerPlayListView.getPlayList(playListView) != null && ExoplayerPlayListView.getPlayList(playListView).size() > 0) {
            // The name is read at index getCurrentWindowIndex(), while the id and coins are read at index z().
            ExoplayerPlayListView.setVideoName(playListView, ((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex())).name);
            ExoplayerPlayListView.setVideoId(playListView, ((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).z()))._id);
            ExoplayerPlayListView.setCoins(playListView, ((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).z())).coins);
            ViewUtils.setTextOrHide(ExoplayerPlayListView.getTitleView(playListView), ExoplayerPlayListView.getVideoName(playListView));
            try {
                // A non-zero trial length hides the controller on arrival, so the trial cannot be
                // skipped by seeking. Parse failures are printed and leave the controller as it
                // was.
                if (((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex())).partial_play_duration != null
                        && ((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex())).partial_play_duration.length() > 0
                        && Integer.parseInt(((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex())).partial_play_duration) != 0) {
                    ExoplayerPlayListView.getPlayerView(playListView).setUseController(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A different item: currentIndex is updated first. With autoplay off, the item stays
        // paused.
        if (newIndex != ExoplayerPlayListView.getCurrentIndex(playListView)) {
            ExoplayerPlayListView.setCurrentIndex(playListView, newIndex);
            if (!ExoplayerPlayListView.getAutoPlaySwitch(playListView).isChecked()) {
                ExoplayerPlayListView.getPlayer(playListView).setPlayWhenReady(false);
            } else {
                ExoplayerPlayListView.getWatchedPercent(playListView);
                String prefix = ExoplayerPlayListView.getScreenName(playListView) + ", Video watching : " + ExoplayerPlayListView.getVideoId(playListView);
                Log.d(ExoplayerPlayListView.getLogTag(playListView), prefix);
                // Playback is paused before the checks below decide whether it restarts.
                ExoplayerPlayListView.getPlayer(playListView).setPlayWhenReady(false);
                // A purchased item, with user data stored, shows the loading text and resumes 1500
                // ms later through ResumePlaybackRunnable.
                if (SingletonUserInfo.getInstance().isUserDataStored() && Utils.isPurchased(ExoplayerPlayListView.getVideoId(playListView))) {
                    ExoplayerPlayListView.getLoadingView(playListView).setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new ResumePlaybackRunnable(this), 1500L);
                } else {
                    try {
                        ExoplayerPlayListView.getPlayer(playListView).setPlayWhenReady(false);
                        // A partial-play item plays with the controller hidden, and the scheduled
                        // trial message stops it later. The other cases play purchased paid items,
                        // pause for reason codes other than 1 and 2, and pause unpurchased paid
                        // items. Example: a free item with reason 1 falls through to the last
                        // branch and plays.
                        if (playListView.isPartialPlay()) {
                            ExoplayerPlayListView.getPlayer(playListView).setPlayWhenReady(true);
                            ExoplayerPlayListView.getPlayerView(playListView).setUseController(false);
                        } else {
                            if (isPaidVideo((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex()))
                                    && Utils.isPurchased(ExoplayerPlayListView.getVideoId(playListView))) {
                                ExoplayerPlayListView.getPlayer(playListView).setPlayWhenReady(true);
                            } else if (i != 1 && i != 2) {
                                ExoplayerPlayListView.getPlayer(playListView).setPlayWhenReady(false);
                            } else if (!playListView.isPartialPlay()
                                    && isPaidVideo((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex()))
                                    && !Utils.isPurchased(ExoplayerPlayListView.getVideoId(playListView))) {
                                ExoplayerPlayListView.getPlayer(playListView).setPlayWhenReady(false);
                            } else {
                                ExoplayerPlayListView.getPlayer(playListView).setPlayWhenReady(true);
                            }
                            ExoplayerPlayListView.getPlayerView(playListView).setUseController(true);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        } else if (isPaidVideo((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex()))
                && Utils.isPurchased(ExoplayerPlayListView.getVideoId(playListView))) {
            ExoplayerPlayListView.getPlayer(playListView).setPlayWhenReady(true);
        } else if (i != 1 && i != 2) {
            ExoplayerPlayListView.getPlayer(playListView).setPlayWhenReady(false);
        } else if (!playListView.isPartialPlay()
                && isPaidVideo((VideoBucketContentsData) ExoplayerPlayListView.getPlayList(playListView).get(ExoplayerPlayListView.getPlayer(playListView).getCurrentWindowIndex()))
                && !Utils.isPurchased(ExoplayerPlayListView.getVideoId(playListView))) {
            ExoplayerPlayListView.getPlayer(playListView).setPlayWhenReady(false);
        } else {
            ExoplayerPlayListView.getPlayer(playListView).setPlayWhenReady(true);
        }
        Log.v(ExoplayerPlayListView.getLogTag(playListView), "Index : " + newIndex);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean b) {
    }

    @Override
    public void onSeekProcessed() {
    }

    /**
     * True only when coins is non-null and parses as a long greater than 0. Example: "5" gives
     * true; "0", null and "abc" give false, with the parse exception swallowed.
     */
    public final boolean isPaidVideo(VideoBucketContentsData playback) {
        boolean isPaidVideo = false;
        try {
            if (playback.coins != null && Long.parseLong(playback.coins) > 0) {
                isPaidVideo = true;
            }
        } catch (Exception e) {
        }
        return isPaidVideo;
    }

    @Override
    public void onLoadingChanged(boolean b) {
        Log.v(ExoplayerPlayListView.getLogTag(playListView), "Listener-onLoadingChanged...isLoading:" + b);
    }

    @Override
    public void onRepeatModeChanged(int i) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Stops the player, which returns it to the idle state, and leaves play-when-ready set to
        // true.
        Log.v(ExoplayerPlayListView.getLogTag(playListView), "Listener-onPlayerError...");
        ExoplayerPlayListView.getPlayer(playListView).stop();
        ExoplayerPlayListView.getPlayer(playListView).setPlayWhenReady(true);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.v(ExoplayerPlayListView.getLogTag(playListView), "Listener-onPlaybackParametersChanged...");
    }
}
