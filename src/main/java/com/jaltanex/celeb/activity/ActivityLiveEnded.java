/*
 * Shows the screen that follows a finished live event and offers three ways out. It reads the
 * event from the Object parcelable extra, finds the directline and shoutout buckets in the shared
 * user-info list to fill two shortcut tiles, and wires the close icon and both tiles to onClick.
 * Close opens a feedback dialog that gets this activity as its listener, and both listener
 * callbacks, onComplete and onItemClick2, end the screen. Each tile stores its bucket code in the
 * static deep-link field, opens the home screen with that code as the deeplink extra and finishes.
 */
package com.jaltanex.celeb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.commonclasses.Appconstants;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.models.BucketDetails;
import com.jaltanex.celeb.models.BucketInnerContent;
import com.jaltanex.celeb.utils.LiveEventFeedbackDialog;
import com.jaltanex.celeb.utils.MoEngageUtil;
import com.jaltanex.celeb.utils.Utils;
import com.bumptech.glide.Glide;

public class ActivityLiveEnded extends RazrActivity implements View.OnClickListener, Utils.Callback, ClickItemPosition{

    public Context context;

    public ImageView closeIcon;
    public LinearLayout directLineLayout;
    public LinearLayout shoutoutLayout;

    public ImageView directLineIcon;
    public ImageView shoutoutIcon;

    public TextView directLineText;
    public TextView shoutoutText;

    public String message;
    public BucketDetails directLineBucket = null;
    public BucketDetails shoutoutBucket = null;

    public BucketInnerContent liveContent;

    @Override
    public void onComplete() {
        // Finishes half a second (500 ms) after the callback rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.iv_close:
                MoEngageUtil.trackEvent("Live_End_Close_Button");
                // liveContent is null when the launching intent had no extras, and it is passed to
                // the dialog unchanged.
                LiveEventFeedbackDialog dialog = new LiveEventFeedbackDialog(this, liveContent, this);
                dialog.show();
                break;
            case R.id.layout_dl:
                MoEngageUtil.trackEvent("Live_End_DirectLine_Button");
                // Falls back to an empty code when no directline bucket was found or its code is
                // empty, and the value stays in the static field after this activity finishes.
                Appconstants.deepLinkCode = (directLineBucket != null && !TextUtils.isEmpty(directLineBucket.code)) ? directLineBucket.code : "";
                Intent directLineIntent = new Intent(context, HomeScreen.class);
                directLineIntent.putExtra("deeplink", Appconstants.deepLinkCode);
                startActivity(directLineIntent);
                finish();
                break;
            case R.id.layout_cb:
                MoEngageUtil.trackEvent("Live_End_Celebyte_Button");
                // Same fallback as the direct-line tile, using the shoutout bucket.
                Appconstants.deepLinkCode = (shoutoutBucket != null && !TextUtils.isEmpty(shoutoutBucket.code)) ? shoutoutBucket.code : "";
                Intent shoutoutIntent = new Intent(context, HomeScreen.class);
                shoutoutIntent.putExtra("deeplink", Appconstants.deepLinkCode);
                startActivity(shoutoutIntent);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_ended);
        context = this;

        // Appends two emoji built from Unicode code points to the localized ended-message string.
        message = getString(R.string.str_live_ended).concat(Utils.getEmoji(0x1F618)).concat(Utils.getEmoji(0x2764));
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Stays null when the intent carries no extras.
            liveContent = (BucketInnerContent)getIntent().getExtras().getParcelable("Object");
        }

        Utils.setupWindow(this);

        // Must follow setContentView, because initViews looks up views in that layout.
        initViews();
    }

    @Override
    public void onItemClick2(int source, int position, Object object) {
        finish();
    }

    public final void initViews() {
        closeIcon = findViewById(R.id.iv_close);
        directLineLayout = findViewById(R.id.layout_dl);
        shoutoutLayout = findViewById(R.id.layout_cb);

        directLineIcon = findViewById(R.id.iv_dl);
        shoutoutIcon = findViewById(R.id.iv_cb);

        directLineText = findViewById(R.id.tv_dl);
        shoutoutText = findViewById(R.id.tv_cb);

        // Visits each bucket once, since index runs up to size - 1. With an empty list no tile is
        // bound and both bucket fields stay null, so the tiles pass an empty deeplink. The two
        // checks are independent, so if several buckets share a code, the last one wins.
        for (int index = 0; index <= SingletonUserInfo.getInstance().getBucketDetailsList().size() - 1; index++) {
            if (SingletonUserInfo.getInstance().getBucketDetailsList().get(index).code.equals("directline")) {
                bindBucket(index, directLineText, directLineIcon);
                directLineBucket = SingletonUserInfo.getInstance().getBucketDetailsList().get(index);
            }
            if (SingletonUserInfo.getInstance().getBucketDetailsList().get(index).code.equals("shoutout")) {
                bindBucket(index, shoutoutText, shoutoutIcon);
                shoutoutBucket = SingletonUserInfo.getInstance().getBucketDetailsList().get(index);
            }
        }


        // Listeners are set whether or not any bucket matched.
        setClickListeners();
    }

    public final void setClickListeners() {
        closeIcon.setOnClickListener(this);
        directLineLayout.setOnClickListener(this);
        shoutoutLayout.setOnClickListener(this);
    }

    public void bindBucket(int index, TextView titleText, ImageView imageIcon) {
        String title = "";
        String thumb = "";

        title = SingletonUserInfo.getInstance().getBucketDetailsList().get(index).name;
        // The thumbnail URL falls back to an empty string when the bucket has no photo or the
        // photo has no thumb, so Glide always gets a non-null string.
        thumb = SingletonUserInfo.getInstance().getBucketDetailsList().get(index).photo!=null ? (SingletonUserInfo.getInstance().getBucketDetailsList().get(index).photo.thumb!=null ? SingletonUserInfo.getInstance().getBucketDetailsList().get(index).photo.thumb : "") : "";

        titleText.setText(title);
        // Passes the activity as context, so Glide ties the load to this activity's lifecycle.
        Glide
                .with(context)
                .load(thumb)
                .into(imageIcon);
    }
}
