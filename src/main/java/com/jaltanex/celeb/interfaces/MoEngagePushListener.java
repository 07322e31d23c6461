/*
 * Decides where a tap on a MoEngage push notification leads. A user who is not logged in is sent
 * to LoginActivityV2. A logged-in user whose payload holds a deeplink opens HomeScreen with the
 * deeplink and content_id extras. Without a deeplink, the library's default redirection runs
 * instead.
 */
package com.jaltanex.celeb.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.profilegamification.LoginActivityV2;
import com.moengage.pushbase.push.PushMessageListener;

/**
 * Handle redirection for MoEngagePushListener
 */

public class MoEngagePushListener extends PushMessageListener {
    @Override
    public void onHandleRedirection(Activity activity, Bundle bundle) {
        Log.d("MoPushListener", "onHandleRedirection -> " + bundle.toString());
        if(SingletonUserInfo.getInstance().isLoggedIn()){
            if (bundle.get("deeplink") != null) {
                String deeplink = bundle.getString("deeplink");
                // content_id is not checked, so if it is absent getString returns null and that
                // null is put on the intent.
                String contentId = bundle.getString("content_id");
                Intent launchIntent = new Intent(activity, HomeScreen.class);
                launchIntent.putExtra("deeplink", deeplink);
                launchIntent.putExtra("content_id", contentId);
                activity.startActivity(launchIntent);
            } else {
                super.onHandleRedirection(activity, bundle);
            }
        }else{
            Intent intent = new Intent(activity, LoginActivityV2.class);
            // CLEAR_TOP together with NEW_TASK lets the login screen start from the notification
            // and removes any activities above an existing login instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }

    }
}
