// Stand-in for Branch's Branch: local sessions whose parameters come from the opening Uri.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    private static final Branch INSTANCE = new Branch();
    private volatile String identity;

    private Branch() {
    }

    public static Branch getAutoInstance(Context context) {
        return INSTANCE;
    }

    public static Branch getInstance() {
        return INSTANCE;
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder();
    }

    /**
     * Only stores the value here, while Branch also reports the identity to its servers.
     */
    public void setIdentity(String userIdentity) {
        identity = userIdentity;
    }

    public String getIdentity() {
        return identity;
    }

    public static class InitSessionBuilder {
        private BranchReferralInitListener listener;
        private Uri data;

        InitSessionBuilder() {
        }

        public InitSessionBuilder withCallback(BranchReferralInitListener callback) {
            listener = callback;
            return this;
        }

        public InitSessionBuilder withData(Uri uri) {
            data = uri;
            return this;
        }

        /**
         * Unlike Branch, no server is asked: the parameters are just the query parameters of the
         * Uri given to withData, and +clicked_branch_link is true whenever there is at least one.
         */
        public void init() {
            final BranchReferralInitListener cb = listener;
            final JSONObject params = new JSONObject();
            try {
                boolean clicked = false;
                if (data != null && data.isHierarchical()) {
                    for (String name : data.getQueryParameterNames()) {
                        params.put(name, data.getQueryParameter(name));
                        clicked = true;
                    }
                }
                params.put("+clicked_branch_link", clicked);
            } catch (JSONException e) {
                Log.e("Branch", "Could not read the link parameters.", e);
            }
            if (cb != null) {
                new Handler(Looper.getMainLooper()).post(() -> cb.onInitFinished(params, null));
            }
        }
    }
}
