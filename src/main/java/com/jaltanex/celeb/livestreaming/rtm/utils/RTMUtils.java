/*
 * Logs LiveRoomActivity's shared RTM client in with the given token and customer id, and reports
 * success through the callback.
 */
package com.jaltanex.celeb.livestreaming.rtm.utils;

import android.content.Context;
import android.util.Log;

import com.jaltanex.celeb.interfaces.CallBackInterface;
import com.jaltanex.celeb.livestreaming.activity.LiveRoomActivity;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

/**
 * Signs the live room's RTM client in as the customer.
 */
public class RTMUtils {

    public static void login(Context context, String token, String customerId, final CallBackInterface callback) {
        // LiveRoomActivity.rtmClient must already be set, or this throws NullPointerException
        // before any login starts.
        LiveRoomActivity.rtmClient.login(token, customerId, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                // Runs only on success; a failed login is written to the debug log and the
                // callback is not called.
                callback.onCallback();
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.d("RTMUtils", "login failed: " + errorInfo.getErrorDescription());
            }
        });
    }
}
