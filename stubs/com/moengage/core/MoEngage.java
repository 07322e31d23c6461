// Stand-in for MoEngage's MoEngage: the SDK configuration; Builder c/b/a(int) set small icon/large icon/colour, b() opts out of token registration, a() builds; MoEngage.a(m) initialises.
package com.moengage.core;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public class MoEngage {
    private static volatile MoEngage initialised;
    private final Application application;

    private MoEngage(Builder builder) {
        application = builder.application;
    }

    public static void a(MoEngage moEngage) {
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
            this.application = application;
        }

        public Builder c(int smallIcon) {
            return this;
        }

        public Builder b(int largeIcon) {
            return this;
        }

        public Builder a(int color) {
            return this;
        }

        public Builder b() {
            return this;
        }

        public MoEngage a() {
            return new MoEngage(this);
        }
    }
}
