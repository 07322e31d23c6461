/*
 * Groups the login payload: a token, re-login and new-user flags, a reward, the customer profile,
 * artist config, a live request id, coins and meta ids.
 */
package com.jaltanex.celeb.models;

public class ResponseData {
    public String token;
    public boolean re_loggedin;
    public boolean new_user;
    public Reward reward;
    public UserData customer;
    public ArtistConfig artistconfig;
    public LiveVideoRequest livevideorequest;
    public CoinsXp coinsxp;
    public MetaIds metaids;

    public static class LiveVideoRequest {
        public String _id;
    }

    public static class CoinsXp {
        public String coins;
    }
}
