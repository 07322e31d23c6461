/*
 * Keeps the signed-in user's state in one lazily created shared instance, backed by the app's
 * shared preferences. The cached objects (user data, artist config, bucket list and reward
 * programs) are read from memory first and otherwise parsed with Gson from their JSON preference
 * keys, so after a restart the first getter call restores them. The setters for user data, artist
 * config and rewards, and setBucketDetails for a non-null list, write both the field and the
 * preference. Wallet, verification, user bucket and channel values live only in preferences.
 * Bucket checks, reward coins and policy URLs build on those getters, and clearUserSession wipes
 * the stored preferences.
 */
package com.jaltanex.celeb.commonclasses;

import android.util.Log;

import com.jaltanex.celeb.models.ArtistConfig;
import com.jaltanex.celeb.models.BucketDetails;
import com.jaltanex.celeb.models.RewardProgram;
import com.jaltanex.celeb.models.UserData;
import com.jaltanex.celeb.utils.MiscUtils;
import com.jaltanex.celeb.utils.MoEngageUtil;
import com.jaltanex.celeb.utils.RemoteConfigUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SingletonUserInfo {

    /**
     * Created on the first getInstance call; it is public, so other code can also read or replace
     * it directly.
     */
    public static SingletonUserInfo instance;
    public UserData userData;
    public ArrayList<BucketDetails> bucketDetailsList;
    public ArtistConfig artistConfig;
    public ArrayList<RewardProgram> rewardPrograms;

    /**
     * Creates the instance on first use and returns that same object on every later call.
     */
    public static SingletonUserInfo getInstance() {

        if (instance == null) {
            instance = new SingletonUserInfo();
        }

        return instance;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
        // The whole object is serialised under user_details, which is what getUserData and
        // isUserDataStored read back after a restart.
        PPSharedPreference.getInstance().getPreferences().edit().putString("user_details", MiscUtils.getGson().toJson(this.userData)).apply();
    }

    /**
     * Updates only the in-memory list; unlike setBucketDetails it writes nothing to preferences,
     * so the list is lost once the process ends.
     */
    public void setBucketDetailsList(ArrayList<BucketDetails> bucketDetailsList) {
        this.bucketDetailsList = bucketDetailsList;
    }

    /**
     * Loads lazily: the cached field wins, otherwise the artist_info JSON is parsed and cached. A
     * missing key or a parse failure leaves the result null, and the next call tries the
     * preference again.
     */
    public ArtistConfig getArtistConfig() {
        if (artistConfig != null) {
            return artistConfig;
        } else {
            String preferenceValue = PPSharedPreference.getInstance().getPreferences().getString("artist_info", null);

            if (preferenceValue != null) {
                try {
                    artistConfig = MiscUtils.getGson().fromJson(preferenceValue, ArtistConfig.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return artistConfig;
    }

    public ArrayList<BucketDetails> getBucketDetailsList() {
        if (bucketDetailsList != null) {
            return bucketDetailsList;
        } else {
            String preferenceValue = PPSharedPreference.getInstance().getPreferences().getString("buckets_list", null);

            if (preferenceValue != null) {
                try {
                    // The TypeToken keeps the ArrayList<BucketDetails> element type, which a plain
                    // class literal would lose to erasure, so Gson builds BucketDetails objects
                    // rather than generic maps.
                    Type arrayListType = new TypeToken<ArrayList<BucketDetails>>() {
                    }.getType();
                    bucketDetailsList = MiscUtils.getGson().fromJson(preferenceValue, arrayListType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bucketDetailsList;
    }


    public void setWalletBalance(String balance) {
        PPSharedPreference.getInstance().getPreferences().edit().putString("wallet_balance", balance).apply();
        // The string is stored before it is parsed, so a non-numeric balance is still saved and
        // then Long.parseLong throws NumberFormatException.
        MoEngageUtil.trackWalletBalance(Long.parseLong(balance));
    }

    public void setVerifiedEmail(String email){
        PPSharedPreference.getInstance().getPreferences().edit().putString("verified_email", email).apply();
    }

    public void setVerifiedMobile(String mobile){
        PPSharedPreference.getInstance().getPreferences().edit().putString("verified_mobile", mobile).apply();
    }

    public final boolean hasStoryBucket() {
        ArrayList<BucketDetails> bucketDetailsList = getBucketDetailsList();

        if (bucketDetailsList != null) {
            for (BucketDetails bucket : bucketDetailsList) {
                // Matches the code exactly and case-sensitively, unlike hasBucketCode, which
                // ignores case and skips null codes.
                if (bucket.code.equals("story")) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Falls back in three steps: the cached field, then the user_details JSON, then a fresh empty
     * UserData. That last object is not cached, so with nothing stored each call returns a new
     * instance, and changes to it are lost unless passed to setUserData.
     */
    public UserData getUserData() {
        if (userData != null) {
            return userData;
        } else {
            String preferenceValue = PPSharedPreference.getInstance().getPreferences().getString("user_details", null);

            if (preferenceValue != null) {
                try {
                    userData = MiscUtils.getGson().fromJson(preferenceValue, UserData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return userData;
            }
        }
        return new UserData();
    }


    public boolean isUserDataStored() {
        return PPSharedPreference.getInstance().getPreferences().contains("user_details");
    }

    /**
     * Signed in means a stored user together with a stored auth token.
     */
    public boolean isLoggedIn() {
        // An empty string is the token default, so a missing auth_token and a stored empty one
        // both count as signed out.
        return isUserDataStored() && !getAuthToken().isEmpty();
    }

    public String getAuthToken() {
        return PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
    }

    public String getVerifiedEmail() {
        return PPSharedPreference.getInstance().getPreferences().getString("verified_email", null);
    }


    public String getWalletBalance() {
        return PPSharedPreference.getInstance().getPreferences().getString("wallet_balance", null);
    }


    public boolean isEpuBucket() {
        // With no user_bucket stored, the default efu is compared and the result is false; only
        // the exact value epu returns true.
        return Objects.equals(
                PPSharedPreference.getInstance().getPreferences().getString("user_bucket", "efu"),
                "epu"
        );
    }

    public boolean isInternalUser() {
        List<String> emails;
        boolean isInternal = false;
        emails = RemoteConfigUtil.getInstance().getStringList("internal_users");
        try {
            // Emails are compared exactly, so a difference in letter case does not match. Any
            // exception during the lookup is logged and the method answers false.
            String userEmail = getUserData().email;
            for (String s : emails) {
                if (s.equals(userEmail)) {
                    isInternal = true;
                    break;
                }
            }
        }
        catch (Exception e) {
            Log.d("SingletonUser", "error occurred -> " + e.getLocalizedMessage());

        }
        return isInternal;
    }

    public boolean isStoryAvailable() {
        return hasStoryBucket();
    }


    public String getPrivacyPolicyUrl() {
        // The nested conditions give three results. A missing config, static_url or field yields
        // an empty string. A value that is blank after trimming, such as two spaces, yields the
        // built-in default page. Anything else is returned as configured. The five getters below
        // follow the same pattern for their own fields.
        return getArtistConfig() != null && getArtistConfig().static_url != null &&
                getArtistConfig().static_url.privacy_policy != null
                ? !getArtistConfig().static_url.privacy_policy.trim().isEmpty()
                ? getArtistConfig().static_url.privacy_policy :
                "http://www.appvendor.example/privacy-policy.html" :
                "";
    }

    public String getProcessFlowUrl() {
        return getArtistConfig() != null && getArtistConfig().static_url != null &&
                getArtistConfig().static_url.process_flow != null
                ? !getArtistConfig().static_url.process_flow.trim().isEmpty()
                ? getArtistConfig().static_url.process_flow :
                "http://www.appvendor.example/process-flow.html" :
                "";
    }

    public String getCancellationRefundPolicyUrl() {
        return getArtistConfig() != null && getArtistConfig().static_url != null &&
                getArtistConfig().static_url.cancellation_refund_policy != null
                ? !getArtistConfig().static_url.cancellation_refund_policy.trim().isEmpty()
                ? getArtistConfig().static_url.cancellation_refund_policy :
                "http://www.appvendor.example/cancellation-refund-policy.html" :
                "";
    }

    public String getTermsConditionsUrl() {
        return getArtistConfig() != null && getArtistConfig().static_url != null &&
                getArtistConfig().static_url.terms_conditions != null
                ? !getArtistConfig().static_url.terms_conditions.trim().isEmpty()
                ? getArtistConfig().static_url.terms_conditions :
                "http://www.appvendor.example/terms-conditions.html" :
                "";
    }

    public String getShoutoutsUrl() {
        return getArtistConfig() != null && getArtistConfig().static_url != null &&
                getArtistConfig().static_url.shoutouts != null
                ? !getArtistConfig().static_url.shoutouts.trim().isEmpty()
                ? getArtistConfig().static_url.shoutouts :
                "http://www.appvendor.example/shoutouts.html" :
                "";
    }

    public String getFaqsUrl() {
        return getArtistConfig() != null && getArtistConfig().static_url != null &&
                getArtistConfig().static_url.faqs != null
                ? !getArtistConfig().static_url.faqs.trim().isEmpty()
                ? getArtistConfig().static_url.faqs :
                "http://www.appvendor.example/faqs.html" :
                "";
    }

    public void deductWalletBalance(String amount) {
        // Subtracts in long arithmetic and stores the result as a string; for example, a balance
        // of 500 minus an amount of 120 stores 380. It needs a stored numeric balance: with none,
        // Long.parseLong(null) throws NumberFormatException.
        setWalletBalance(String.valueOf(Long.parseLong(getWalletBalance()) - Long.parseLong(amount)));
    }

    public void setUserBucket(String bucket) {
        PPSharedPreference.getInstance().getPreferences().edit().putString("user_bucket", bucket).apply();
    }

    public void setMobileVerified(boolean mobileVerified) {
        // Read-modify-write through getUserData and setUserData. If nothing was stored, this
        // persists a new UserData holding only this flag, after which isUserDataStored returns
        // true.
        UserData userData = getUserData();
        userData.mobile_verified = mobileVerified;
        setUserData(userData);
    }

    public boolean isMobileVerified() {
        return getUserData().mobile_verified;
    }


    /**
     * Same lazy load as getBucketDetailsList, using the reward_program key; a missing key or a
     * parse failure leaves null and is retried on the next call.
     */
    public ArrayList<RewardProgram> getRewardPrograms() {
        if (rewardPrograms != null) {
            return rewardPrograms;
        } else {
            String preferenceValue = PPSharedPreference.getInstance().getPreferences().getString("reward_program", null);

            if (preferenceValue != null) {
                try {
                    Type arrayListType = new TypeToken<ArrayList<RewardProgram>>() {
                    }.getType();
                    rewardPrograms = MiscUtils.getGson().fromJson(preferenceValue, arrayListType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return rewardPrograms;
    }

    public boolean isEmailVerified() {
        return getUserData().email_verified;
    }

    public void setArtistConfig(ArtistConfig artistConfig) {
        this.artistConfig = artistConfig;
        PPSharedPreference.getInstance().getPreferences().edit().putString("artist_info", MiscUtils.getGson().toJson(artistConfig)).apply();
    }

    /**
     * Returns the user's bucket with the given code, or null if the user has none.
     */
    public BucketDetails getBucketDetailsByCode(String code) {
        // Compares codes exactly and returns the first match, so with duplicate codes the later
        // entries are never returned.
        ArrayList<BucketDetails> bucketCodes = SingletonUserInfo.getInstance().getBucketDetailsList();
        if (bucketCodes != null) {
            for (BucketDetails bucketDetails : bucketCodes) {
                if (bucketDetails.code.equals(code)) {
                    return bucketDetails;
                }
            }
        }

        return null;
    }


    public String getRewardCoins(String event) {
        // Returns the coins of the first program whose event matches exactly, or an empty string
        // when the list is null, empty or has no match.
        if (SingletonUserInfo.getInstance().getRewardPrograms() != null && SingletonUserInfo.getInstance().getRewardPrograms().size() > 0) {
            for (int i = 0; i < SingletonUserInfo.getInstance().getRewardPrograms().size(); i++) {
                if (SingletonUserInfo.getInstance().getRewardPrograms().get(i).event.equals(event)) {
                    return SingletonUserInfo.getInstance().getRewardPrograms().get(i).coins;
                }
            }
        }
        return "";
    }

    public void setRewardPrograms(ArrayList<RewardProgram> rewards) {
        rewardPrograms = rewards;
        PPSharedPreference.getInstance().getPreferences().edit().putString("reward_program", MiscUtils.getGson().toJson(rewards)).apply();
    }


    public void setBucketDetails(ArrayList<BucketDetails> bucketDetails) {
        this.bucketDetailsList = bucketDetails;
        // A null list clears only the field; the old buckets_list preference stays, so the next
        // getBucketDetailsList call reloads that stored list.
        if (bucketDetailsList != null) {
            PPSharedPreference.getInstance().getPreferences().edit().remove("buckets_list").apply();
            PPSharedPreference.getInstance().getPreferences().edit().putString("buckets_list", MiscUtils.getGson().toJson(bucketDetails)).apply();
        }

    }

    public void clearUserSession() {
        // Only userData is reset in memory; artistConfig, bucketDetailsList and rewardPrograms
        // keep their cached values until replaced, even though their preferences are erased below.
        userData = null;

        if (PPSharedPreference.getInstance().getPreferences().contains("user_details")) {
            PPSharedPreference.getInstance().getPreferences().edit().remove("user_details").apply();
        }

        PPSharedPreference.getInstance().getPreferences().edit().remove("wallet_balance").apply();

        if (PPSharedPreference.getInstance().getPreferences().contains("auth_token")) {
            PPSharedPreference.getInstance().getPreferences().edit().remove("auth_token").apply();
        }

        PPSharedPreference.getInstance().getPreferences().edit().remove("login_first_time").apply();
        PPSharedPreference.getInstance().getPreferences().edit().remove("agora_token").apply();
        PPSharedPreference.getInstance().getPreferences().edit().remove("agora_random_uid").apply();
        PPSharedPreference.getInstance().getPreferences().edit().remove("shoutouttermsaccepted").apply();
        PPSharedPreference.getInstance().getPreferences().edit().remove("customerBucketUpdatedTimeStamp").apply();

        // Empties every key in this preferences file, including artist_info, buckets_list,
        // reward_program, channel names and verification entries, not just the keys removed above.
        PPSharedPreference.getInstance().getPreferences().edit().clear().apply();
    }

    public void setChannelNames(String commentChannelName, String giftChannelName) {
        // Both names are written through one editor, so neither is saved unless the other is also
        // non-null.
        if (commentChannelName != null && giftChannelName != null) {
            PPSharedPreference.getInstance().getPreferences().edit()
                    .putString("gift_channel_name", giftChannelName)
                    .putString("comment_channel_name", commentChannelName)
                    .apply();
        }
    }

    public boolean hasBucketCode(String bucketCode) {
        boolean hasBucketCode = false;
        ArrayList<BucketDetails> bucketDetailsList = getBucketDetailsList();
        if (bucketDetailsList == null) {
            return false;
        }
        for (BucketDetails bucketDetails : bucketDetailsList) {
            // Case-insensitive, so a stored code of Story matches story; entries with a null code
            // are skipped rather than compared.
            if (bucketDetails.code != null && bucketDetails.code.equalsIgnoreCase(bucketCode)) {
                hasBucketCode = true;
                break;
            }
        }
        return hasBucketCode;
    }

    public void setEmailVerified(boolean emailVerified) {
        // Same read-modify-write as setMobileVerified, persisting the updated user under
        // user_details.
        UserData userData = getUserData();
        userData.email_verified = emailVerified;
        setUserData(userData);
    }
}
