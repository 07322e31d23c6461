// Stand-in for the Facebook SDK's AccessToken: a token string plus the Graph profile that /me answers with.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    private static volatile AccessToken current;
    private final String token;
    private final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    /**
     * Always false in this stub; the Facebook SDK compares the token's expiry date with the
     * current time.
     */
    public boolean isExpired() {
        return false;
    }

    JSONObject profile() {
        return profile;
    }
}
