package com.jaltanex.celeb.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.Toast;

import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.models.agoramodel.AgoraMain;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.NoLivePreviewScreenDialog;
import com.jaltanex.celeb.utils.Utils;

import retrofit2.Response;

/**
 * Callback for the Agora token request. The request-done flag is set and the progress dialog
 * closed on every path, so both success and error end the pending state.
 */
public class HomeScreen$23 extends RestCallBack<AgoraMain> {
    public HomeScreen homeScreen;

    @Override
    public void onSuccess(Response<AgoraMain> response) {
        HomeScreen.setTokenRequestDone(true);
        HomeScreen.getProgressDialog(homeScreen).cancel();
        // A non-200 status_code in a delivered body counts as failure. Its message is shown only
        // if a body exists.
        if (response.body() == null || response.body().status_code != 200) {
            if (response.body() != null)
                Toast.makeText(HomeScreen.getContext(homeScreen), response.body().message, 0).show();
            Utils.logEvent(HomeScreen.getScreenName(homeScreen), "Agora Token API : ", "Body null OR Response not 200");
            return;
        }
        Utils.logEvent(HomeScreen.getScreenName(homeScreen), "Agora Token API : ", "Success");
        // An empty or missing token ends silently, with no navigation and no toast.
        if (response.body().data != null && response.body().data.token != null && response.body().data.token.length() > 0) {
            // The token and uid are stored before the live screen starts, so ActivityGoLiveAgora
            // can read them from preferences. The uid is stored as a string.
            PPSharedPreference.getInstance().getPreferences().edit().putString("agora_token", response.body().data.token).apply();
            PPSharedPreference.getInstance().getPreferences().edit().putString("agora_random_uid", response.body().data.uid + "").apply();
            if (HomeScreen.getContent(homeScreen) != null) {
                // Content without a valid id opens the preview dialog instead of going live.
                if (HomeScreen.getContent(homeScreen)._id == null || !Utils.isValidId(HomeScreen.getContent(homeScreen)._id)) {
                    new NoLivePreviewScreenDialog(HomeScreen.getContext(homeScreen), HomeScreen.getContent(homeScreen), homeScreen, true).show();
                } else {
                    homeScreen.startActivity(new Intent(homeScreen, ActivityGoLiveAgora.class).putExtra("CONTENT_OBJ", (Parcelable) HomeScreen.getContent(homeScreen)));
                }
            } else {
                // With no content, the live screen opens without a CONTENT_OBJ extra.
                homeScreen.startActivity(new Intent(homeScreen, ActivityGoLiveAgora.class));
            }
        }
    }

    @Override
    public void onError(int i, String str) {
        HomeScreen.getProgressDialog(homeScreen).cancel();
        HomeScreen.setTokenRequestDone(true);
        Toast.makeText(HomeScreen.getContext(homeScreen), str, 0).show();
        Utils.logEvent(HomeScreen.getScreenName(homeScreen), "Agora Token API : ", "Failure :" + str);
    }
}
