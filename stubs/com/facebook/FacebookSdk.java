// Stand-in for the Facebook SDK's FacebookSdk: d(context) is the minified sdkInitialize and does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void d(Context context) {
    }
}
