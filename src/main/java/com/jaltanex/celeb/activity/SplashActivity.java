/*
 * Launcher flow: onCreate starts the Branch session and requests the artist config. Both the
 * success and the error callback end in proceed, so the app moves on whether or not the request
 * works. proceed shows the three guide pages while the "from_gide" preference is true, which is
 * also the default when it was never stored. Otherwise it opens HomeScreen or LoginActivityV2 by
 * login state, passes on the launch intent's extras and finishes itself.
 */
package com.jaltanex.celeb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.adapter.SlidingImagePagerAdapter;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.models.ImageInfo;
import com.jaltanex.celeb.models.Login;
import com.jaltanex.celeb.profilegamification.LoginActivityV2;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.BranchUtil;
import com.jaltanex.celeb.utils.FirebaseAnalyticsUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Launcher: fetches the artist config, shows the guide pages on the first run, then opens the
 * login screen or, for a signed-in user, HomeScreen.
 */
public class SplashActivity extends RazrActivity {

    private static final String TAG = "SplashActivity";
    /**
     * The array order is the order of the guide pages in the pager.
     */
    private static final int[] GUIDE_PAGES = {R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        BranchUtil.getInstance().initSession(this);
        fetchArtistConfig();
    }

    private void fetchArtistConfig() {
        ApiClient.getApi().getArtistConfig("5fa8f4c36338907a362481b2", "android", "1.0.0").enqueue(new RestCallBack<Login>() {
            @Override
            public void onSuccess(Response<Login> response) {
                Login login = response.body();
                // A body missing any level leaves whatever config the singleton already held
                // untouched.
                if (login != null && login.data != null && login.data.artistconfig != null) {
                    SingletonUserInfo.getInstance().setArtistConfig(login.data.artistconfig);
                }
                proceed();
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.d(TAG, "artist config: " + error);
                proceed();
            }
        });
    }

    private void proceed() {
        // The network callback can arrive after the user has left. This guard stops it from
        // touching views or starting screens from a closing activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Defaulting to true means a fresh install always sees the guide; nothing in this class
        // ever stores false.
        if (PPSharedPreference.getInstance().getPreferences().getBoolean("from_gide", true)) {
            showGuide();
        } else {
            openNextScreen();
        }
    }

    private void showGuide() {
        List<ImageInfo> pages = new ArrayList<>();
        for (int page : GUIDE_PAGES) {
            ImageInfo info = new ImageInfo();
            info.imageId = page;
            pages.add(info);
        }
        ViewPager pager = findViewById(R.id.guide_pager);
        pager.setAdapter(new SlidingImagePagerAdapter(this, pages));
        pager.setVisibility(View.VISIBLE);
        // The logo is hidden so the pager takes its place on the same screen.
        findViewById(R.id.iv_splash_logo).setVisibility(View.GONE);
        FirebaseAnalyticsUtil.logTutorialBegin();
    }

    private void openNextScreen() {
        Class<?> next = SingletonUserInfo.getInstance().isLoggedIn() ? HomeScreen.class : LoginActivityV2.class;
        Intent intent = new Intent(this, next);
        if (getIntent().getExtras() != null) {
            // Push extras (deeplink, field_Id) travel on to the next screen.
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Finishing keeps the splash out of the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
