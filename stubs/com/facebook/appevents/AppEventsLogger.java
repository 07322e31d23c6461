// Stand-in for the Facebook SDK's AppEventsLogger: a(application) is the minified activateApp and does nothing.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void a(Application application) {
    }
}
