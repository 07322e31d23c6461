package com.jaltanex.celeb.activity;

import android.os.Bundle;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.models.Reward;

/**
 * The app's main screen.
 */
public class HomeScreen extends RazrActivity {

    /**
     * A reward granted at sign-in, shown once HomeScreen opens.
     */
    public static Reward pendingReward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
    }
}
