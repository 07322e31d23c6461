/*
 * Shows one picture full screen, loaded by Picasso from the "image" extra, with the user_profile
 * drawable while loading and on error. A tap anywhere on the root runs the return transition and
 * then finishes.
 */
package com.jaltanex.celeb.activity;

import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.appeaser.imagetransitionlibrary.ImageTransition;
import com.appeaser.imagetransitionlibrary.ImageTransitionUtil;
import com.appeaser.imagetransitionlibrary.TransitionImageView;
import com.jaltanex.celeb.R;
import com.squareup.picasso.Picasso;

/**
 * Full-screen view of a picture (extra "image"), entered through a shared-element transition
 * that grows the round avatar into a square; a tap closes it.
 */
public class DialogActivity extends RazrActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both transitions and the enter callback are set on the window before the layout is
        // inflated.
        getWindow().setSharedElementEnterTransition(new ImageTransition());
        getWindow().setSharedElementReturnTransition(new ImageTransition());
        ActivityCompat.setEnterSharedElementCallback(this, ImageTransitionUtil.SHARED_ELEMENT_CALLBACK);
        setContentView(R.layout.activity_dialog);
        TransitionImageView image = findViewById(R.id.iv_dialog_image);
        Picasso.get().load(getIntent().getStringExtra("image")).placeholder(R.drawable.user_profile)
                .error(R.drawable.user_profile).into(image);
        findViewById(R.id.dialog_root).setOnClickListener(view -> supportFinishAfterTransition());
    }
}
