// Stand-in for Play services' Auth: the legacy sign-in API, answering with the account set through GoogleSignIn.setSignedInAccount.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent();
        }

        @Override
        public void signOut(GoogleApiClient client) {
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            // data is never read, so any account that has been set gives success even with no
            // data; Play services reads the result from the intent.
            return new GoogleSignInResult(GoogleSignIn.getLastSignedInAccount(null));
        }
    };

    private Auth() {
    }
}
