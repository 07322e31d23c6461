// Stand-in for the Facebook SDK's LoginManager. Test hook: setTestAccount(token, profile) picks the account a login answers with (null token: the login is cancelled).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static volatile AccessToken testAccount;
    private volatile FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public static void setTestAccount(String token, JSONObject profile) {
        testAccount = token == null ? null : new AccessToken(token, profile);
    }

    /**
     * Ignores callbackManager and keeps only the latest callback; in the Facebook SDK the result
     * arrives through CallbackManager.onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Ignores activity and permissions and opens no login screen, unlike the Facebook SDK.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken token = testAccount;
            if (token != null) {
                AccessToken.setCurrentAccessToken(token);
            }
            FacebookCallback<LoginResult> cb = callback;
            if (cb == null) {
                return;
            }
            if (token != null) {
                cb.onSuccess(new LoginResult(token));
            } else {
                cb.onCancel();
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
