package com.jaltanex.celeb.activity;

import android.view.View;

import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.utils.Utils;

/**
 * Opens the web_url from remote config; it does nothing when that value is empty.
 */
public class HomeScreen$26 implements View.OnClickListener {
    public HomeScreen homeScreen;

    @Override
    public void onClick(View view) {
        // remoteConfig.getString returns "" when the key is unset, so the length check covers a
        // missing key.
        if (RazrApplication.remoteConfig.getString("web_url").length() > 0)
            Utils.openWebPage(HomeScreen.getContext(homeScreen), RazrApplication.remoteConfig.getString("web_url"), "");
    }
}
