/*
 * Shows the details of one greeting: a header, a video thumbnail with its play and timer views,
 * share and download icons, and a request icon that reveals a report message. setupViews looks up
 * the views and sets this activity as the click listener for the video frame, close button,
 * request icon and report message. onClick dispatches on the view id. A tap on the video starts
 * ExoplayerView with a fixed URL and title, the request icon toggles the report text, and the
 * report text opens help and support. Close pops the fragment back stack if it has entries, and
 * finishes the activity otherwise.
 */
package com.jaltanex.celeb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.utils.Utils;

public class GreetingHistoryDetailsActivity extends RazrActivity implements View.OnClickListener {
    public final String TAG = GreetingHistoryDetailsActivity.class.getSimpleName();
    public LinearLayout closeButton, headerLayout;
    public ImageView requestButton, backButton, thumbnailView, shareButton, downloadButton, playButton;
    public TextView detailView, timerView, reportMessageView, ticketIdView;
    public FrameLayout videoFrame;
    public Context context;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frame_video:
                try {
                    // Starts the player from the application context, which Android only allows
                    // with FLAG_ACTIVITY_NEW_TASK set, as the next line does.
                    Intent intent = new Intent(RazrApplication.getAppContext(), ExoplayerView.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.putExtra("isStrechedModeOn", true);
                    // ExoplayerView reads these keys. A URL ending in ".m3u8" takes its HLS path,
                    // and the non-empty VIDEO_NAME fills its title view. No VIDEO_ID is sent, so
                    // it records views with a null id.
                    intent.putExtra("VIDEO_URL", "https://cdn.example/videos/hlsvideo/playlist_hls.mp4.m3u8");
                    intent.putExtra("COVER_IMG", "https://cdn.example/videos/hlsvideo/cover.png");
                    intent.putExtra("VIDEO_NAME", "Testing");
                    RazrApplication.getAppContext().startActivity(intent);
                } catch (Throwable e) {
                    Toast.makeText(RazrApplication.getAppContext(), "Something is not right", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgDialogClose:
                if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                    getSupportFragmentManager().popBackStack();
                else
                    finish();
                break;
            case R.id.imgRequest:
                // Each tap on the request icon flips the report message between shown and hidden.
                if (reportMessageView.getVisibility() == View.VISIBLE)
                    reportMessageView.setVisibility(View.GONE);
                else
                    reportMessageView.setVisibility(View.VISIBLE);
                break;
            case R.id.tvReportMessage:
                // The report text is only clickable while shown, since the request icon toggles it
                // to GONE.
                startActivity(HelpSupportActivity.createIntent());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = GreetingHistoryDetailsActivity.this;
        Utils.prepareScreen(context);
        setContentView(R.layout.activity_greeting_history_details);
        setupViews();
    }

    public final void setupViews() {
        headerLayout = (LinearLayout) findViewById(R.id.header);
        closeButton = (LinearLayout) findViewById(R.id.imgDialogClose);
        requestButton = (ImageView) findViewById(R.id.imgRequest);
        backButton = (ImageView) findViewById(R.id.imgBack);
        ticketIdView = (TextView) findViewById(R.id.tvTicketId);
        reportMessageView = (TextView) findViewById(R.id.tvReportMessage);
        videoFrame = (FrameLayout) findViewById(R.id.frame_video);
        thumbnailView = (ImageView) findViewById(R.id.iv_videos_thumbnail);
        playButton = (ImageView) findViewById(R.id.imgPlay);
        timerView = (TextView) findViewById(R.id.tvTimer);
        shareButton = (ImageView) findViewById(R.id.imgShare);
        downloadButton = (ImageView) findViewById(R.id.imgDownload);
        detailView = (TextView) findViewById(R.id.tvDetail);
        // Only these four views send clicks to onClick; the other views looked up above are kept
        // as fields and get no listener here.
        videoFrame.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        requestButton.setOnClickListener(this);
        reportMessageView.setOnClickListener(this);
    }


}
