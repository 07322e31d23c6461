// Stand-in for MoEngage's MoEngage: the SDK configuration; Builder setNotificationSmallIcon/LargeIcon/Color(int), b() (still minified; likely optOutTokenRegistration), build(); MoEngage.initialise(m).
package com.moengage.core;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public class MoEngage {
    private static volatile MoEngage initialised;
    private final Application application;

    private MoEngage(Builder builder) {
        application = builder.application;
    }

    public static void initialise(MoEngage moEngage) {
        initialised = moEngage;
    }

    public static boolean isDebugBuild() {
        MoEngage m = initialised;
        return m != null && m.application != null
                && (m.application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static class Builder {
        private final Application application;

        public Builder(Application application, String appId) {
            // The app id is dropped here, while MoEngage uses it to address its servers.
            this.application = application;
        }

        public Builder setNotificationSmallIcon(int smallIcon) {
            // Ignored here, while MoEngage uses it for its notifications.
            return this;
        }

        public Builder setNotificationLargeIcon(int largeIcon) {
            return this;
        }

        public Builder setNotificationColor(int color) {
            return this;
        }

        public Builder b() {
            return this;
        }

        public MoEngage build() {
            return new MoEngage(this);
        }
    }
}
