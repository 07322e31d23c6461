// Stand-in for Firebase Auth's AuthCredential: holds the provider's id token and access token.
package com.google.firebase.auth;

/**
 * Unlike Firebase's credential, this one names no provider.
 */
public class AuthCredential {
    final String idToken;
    final String accessToken;

    AuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
