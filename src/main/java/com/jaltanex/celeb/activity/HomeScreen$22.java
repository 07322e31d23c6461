package com.jaltanex.celeb.activity;

import android.widget.Toast;

import com.google.android.play.core.tasks.OnFailureListener;

/**
 * Play Core failure listener for the in-app rating flow; it only tells the user that rating
 * failed.
 */
public class HomeScreen$22 implements OnFailureListener {
    public HomeScreen homeScreen;

    @Override
    public void onFailure(Exception exception) {
        Toast.makeText(homeScreen, "Rating Failed", 0).show();
    }
}
