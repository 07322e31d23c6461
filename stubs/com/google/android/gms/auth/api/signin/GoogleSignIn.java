// Stand-in for Play services' GoogleSignIn. Test hook: setSignedInAccount(account) picks the account that sign-in answers with (null, or an answer without data: sign-in fails).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";
    private static volatile GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    public static void setSignedInAccount(GoogleSignInAccount signedInAccount) {
        account = signedInAccount;
    }

    /**
     * This gives the account last passed to setSignedInAccount, for any context; Play services
     * reads its stored sign-in state.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount a = account;
        // the sign-in screen answers with data; backed out of (canceled), it answers with none
        if (a == null || data == null) {
            return Tasks.forException(new ApiException(12501, "Sign in cancelled"));
        }
        return Tasks.forResult(a);
    }
}
