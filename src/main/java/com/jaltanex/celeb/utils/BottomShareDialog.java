/*
 * Shows a bottom-anchored share sheet whose buttons pass a video's link data to a sharing helper,
 * together with a tag naming the target. onCreate sets up the window, then binds one of two
 * listener sets: one uses the values given to the constructor, the other reads the same values
 * from params. Every button first ignores taps judged repeats. The WhatsApp, Facebook, Twitter and
 * Instagram buttons also check that the target app is installed and show a toast if it is not.
 */
package com.jaltanex.celeb.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jaltanex.celeb.R;

import java.util.Map;

public class BottomShareDialog extends Dialog {
    @NonNull
    public Context context;
    public String extra;
    public String name;
    /**
     * Not assigned in this class, so it stays null unless set from outside before onCreate runs;
     * its nullness at that point picks the listener set.
     */
    public Map<String, String> params;
    public String thumbnailUrl;
    /**
     * These, with thumbnailUrl and name, go to the helper from the constructor-based listeners;
     * the map-based listeners need the same data under the keys bucket_code, video_url,
     * thumbnail_url and name.
     */
    public String videoUrl, bucketCode;

    public BottomShareDialog(@NonNull Context context, String videoUrl, String bucketCode, String thumbnailUrl, String name, String extra) {
        super(context);
        this.context = context;
        this.videoUrl = videoUrl;
        this.bucketCode = bucketCode;
        this.thumbnailUrl = thumbnailUrl;
        this.name = name;
        this.extra = extra;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // FEATURE_NO_TITLE must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bottom_share);
        // Replaces the default dialog background so only what the layout itself draws is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A MATCH_PARENT width and WRAP_CONTENT height make the sheet span the screen width.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Gravity.BOTTOM anchors the dialog to the bottom edge.
        getWindow().setGravity(Gravity.BOTTOM);
        // Tapping outside the sheet dismisses it.
        setCanceledOnTouchOutside(true);
        // Share parameters given as a map take a different sharing path
        if (params == null) {
            bindShareButtons();
        } else {
            bindMapShareButtons();
        }
    }

    /**
     * Binds the six buttons to shareReferralLink with the constructor's values and one tag each:
     * whatsapp, copy_link, facebook, twitter, instagram or system_share. Every id must exist in
     * dialog_bottom_share, since a missing view makes findViewById return null and setting its
     * listener throws.
     */
    public final void bindShareButtons() {
        findViewById(R.id.ll_whatsapp).setOnClickListener(view -> {
            // A tap judged a repeat does nothing at all, with no toast and no share.
            if (!Utils.isDoubleClick()) {
                // The install check takes the target app's package name; when it fails, only the
                // toast appears and no link is shared.
                if (Utils.isAppInstalled("com.whatsapp", context)) {
                    BranchUtil.getInstance().shareReferralLink(context, bucketCode, videoUrl, thumbnailUrl, name, "whatsapp");
                } else {
                    Toast.makeText(context, "Please install WhatsApp", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Copy and system share skip the install check and call the helper as soon as a tap passes
        // the repeat guard.
        findViewById(R.id.ll_copy).setOnClickListener(view -> {
            if (!Utils.isDoubleClick()) {
                BranchUtil.getInstance().shareReferralLink(context, bucketCode, videoUrl, thumbnailUrl, name, "copy_link");
            }
        });

        findViewById(R.id.ll_facebook).setOnClickListener(view -> {
            if (!Utils.isDoubleClick()) {
                if (Utils.isAppInstalled("com.facebook.katana", context)) {
                    BranchUtil.getInstance().shareReferralLink(context, bucketCode, videoUrl, thumbnailUrl, name, "facebook");
                } else {
                    Toast.makeText(context, "Please install facebook", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.ll_twitter).setOnClickListener(view -> {
            if (!Utils.isDoubleClick()) {
                if (Utils.isAppInstalled("com.twitter.android", context)) {
                    BranchUtil.getInstance().shareReferralLink(context, bucketCode, videoUrl, thumbnailUrl, name, "twitter");
                } else {
                    Toast.makeText(context, "Please install Twitter", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.ll_instagram).setOnClickListener(view -> {
            if (!Utils.isDoubleClick()) {
                if (Utils.isAppInstalled("com.instagram.android", context)) {
                    BranchUtil.getInstance().shareReferralLink(context, bucketCode, videoUrl, thumbnailUrl, name, "instagram");
                } else {
                    Toast.makeText(context, "Please install Instagram", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.ll_more).setOnClickListener(view -> {
            if (!Utils.isDoubleClick()) {
                BranchUtil.getInstance().shareReferralLink(context, bucketCode, videoUrl, thumbnailUrl, name, "system_share");
            }
        });
    }

    /**
     * Mirrors bindShareButtons but calls shareAppLink and looks up each value in params at tap
     * time, so later edits to the map are seen and a key that is absent is passed as null.
     */
    public final void bindMapShareButtons() {
        findViewById(R.id.ll_whatsapp).setOnClickListener(view -> {
            if (!Utils.isDoubleClick()) {
                if (Utils.isAppInstalled("com.whatsapp", context)) {
                    // The arguments follow the same order as the constructor-based set: bucket
                    // code, video URL, thumbnail URL, then name, followed by the target tag.
                    BranchUtil.getInstance().shareAppLink(context, params.get("bucket_code"), params.get("video_url"), params.get("thumbnail_url"), params.get("name"), "whatsapp");
                } else {
                    Toast.makeText(context, "Please install WhatsApp", Toast.LENGTH_LONG).show();
                }
            }
        });
        // As in the other set, copy and system share have no install check.
        findViewById(R.id.ll_copy).setOnClickListener(view -> {
            if (!Utils.isDoubleClick()) {
                BranchUtil.getInstance().shareAppLink(context, params.get("bucket_code"), params.get("video_url"), params.get("thumbnail_url"), params.get("name"), "copy_link");
            }
        });

        findViewById(R.id.ll_facebook).setOnClickListener(view -> {
            if (!Utils.isDoubleClick()) {
                if (Utils.isAppInstalled("com.facebook.katana", context)) {
                    BranchUtil.getInstance().shareAppLink(context, params.get("bucket_code"), params.get("video_url"), params.get("thumbnail_url"), params.get("name"), "facebook");
                } else {
                    Toast.makeText(context, "Please install facebook", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.ll_twitter).setOnClickListener(view -> {
            if (!Utils.isDoubleClick()) {
                if (Utils.isAppInstalled("com.twitter.android", context)) {
                    BranchUtil.getInstance().shareAppLink(context, params.get("bucket_code"), params.get("video_url"), params.get("thumbnail_url"), params.get("name"), "twitter");
                } else {
                    Toast.makeText(context, "Please install Twitter", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.ll_instagram).setOnClickListener(view -> {
            if (!Utils.isDoubleClick()) {
                if (Utils.isAppInstalled("com.instagram.android", context)) {
                    BranchUtil.getInstance().shareAppLink(context, params.get("bucket_code"), params.get("video_url"), params.get("thumbnail_url"), params.get("name"), "instagram");
                } else {
                    Toast.makeText(context, "Please install Instagram", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.ll_more).setOnClickListener(view -> {
            if (!Utils.isDoubleClick()) {
                BranchUtil.getInstance().shareAppLink(context, params.get("bucket_code"), params.get("video_url"), params.get("thumbnail_url"), params.get("name"), "system_share");
            }
        });
    }
}
