package com.jaltanex.celeb.activity;

import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jaltanex.celeb.R;

import io.agora.rtc.IRtcEngineEventHandler;

public class ActivityGoLiveAgora$8 extends IRtcEngineEventHandler {
    public final ActivityGoLiveAgora activity;

    public ActivityGoLiveAgora$8(ActivityGoLiveAgora activity) {
        this.activity = activity;
    }

    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, final int elapse) {
        super.onJoinChannelSuccess(channel, uid, elapse);
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();

        Log.v("Screen GoLive", "onConnectionLost : "+ActivityGoLiveAgora.getRemoteUid(activity));
    }

    @Override
    public void onConnectionStateChanged(final int state, final int reason) {
        super.onConnectionStateChanged(state, reason);
    }

    /**
     * Engine callbacks do not arrive on the main thread, so every view change is posted through
     * runOnUiThread.
     */
    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        // The remote view is set up only once the first frame has decoded, after the connecting
        // text has been shown briefly.
        activity.runOnUiThread(new ActivityGoLiveAgora$8$1(this, uid));
    }

    @Override
    public void onError(final int error) {
        super.onError(error);
        Log.v("Screen GoLive", "onError : " + error);
        activity.runOnUiThread(new ActivityGoLiveAgora$8$2(this));
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        super.onRemoteVideoStats(stats);
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        super.onNetworkQuality(uid, txQuality, rxQuality);

        // Only receive quality matters here: 1 hides the connecting text and 6 shows the
        // connection warning; other values leave the UI as it is.
        switch (rxQuality) {
            case 1:
                activity.runOnUiThread(new ActivityGoLiveAgora$8$3(this));
                break;
            case 6:
                activity.runOnUiThread(new ActivityGoLiveAgora$8$4(this));
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserOffline(final int uid, final int reason) {
        // The uid is dropped; the reason alone decides the outcome.
        activity.runOnUiThread(new ActivityGoLiveAgora$8$5(this, reason));
    }

    @Override
    public void onUserMuteVideo(final int uid, final boolean muted) {
        activity.runOnUiThread(new ActivityGoLiveAgora$8$6(this, uid, muted));
    }

    @Override
    public void onTokenPrivilegeWillExpire(String token) {
        super.onTokenPrivilegeWillExpire(token);

        // Renews using the token passed to this callback.
        ActivityGoLiveAgora.getRtcEngine(activity).renewToken(token);
    }

    @Override
    public void onNetworkTypeChanged(int type) {
        super.onNetworkTypeChanged(type);

        // Unlike the other handlers, these view changes run directly on the engine's callback
        // thread, not through runOnUiThread.
        if (ActivityGoLiveAgora.getVideoPauseText(activity).getVisibility()==View.VISIBLE)
            ActivityGoLiveAgora.getVideoPauseText(activity).setVisibility(View.GONE);

        switch (type) {
            // For -1 and 0 a message is shown only while the connecting text is hidden, so a
            // status already on screen is not overwritten.
            case -1:
                if(ActivityGoLiveAgora.getConnectingText(activity).getVisibility() == View.GONE) {
                    ActivityGoLiveAgora.getConnectingText(activity).setText("Please check internet connection...");
                    ActivityGoLiveAgora.getConnectingText(activity).setBackgroundColor(ContextCompat.getColor(ActivityGoLiveAgora.getContext(activity), R.color.dim_background1));
                    ActivityGoLiveAgora.getConnectingText(activity).setVisibility(View.VISIBLE);
                    ActivityGoLiveAgora.getConnectingText(activity).setTextColor(ActivityGoLiveAgora.getContext(activity).getResources().getColor(R.color.white));
                }
                break;
            case 0:
                if (ActivityGoLiveAgora.getConnectingText(activity).getVisibility() == View.GONE) {
                    ActivityGoLiveAgora.getConnectingText(activity).setText("Poor internet connection...");
                    ActivityGoLiveAgora.getConnectingText(activity).setBackgroundColor(ContextCompat.getColor(ActivityGoLiveAgora.getContext(activity), R.color.dim_background1));
                    ActivityGoLiveAgora.getConnectingText(activity).setVisibility(View.VISIBLE);
                    ActivityGoLiveAgora.getConnectingText(activity).setTextColor(ActivityGoLiveAgora.getContext(activity).getResources().getColor(R.color.white));
                }
                break;
            // Type 5 hides a visible connecting text; other types change nothing except hiding the
            // paused message above.
            case 5:
                if (ActivityGoLiveAgora.getConnectingText(activity) != null && ActivityGoLiveAgora.getConnectingText(activity).getVisibility() == View.VISIBLE)
                    ActivityGoLiveAgora.getConnectingText(activity).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
