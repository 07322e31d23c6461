// Stand-in for the in-house com.razrcorp.customui AppSharedPreference: the running application, for code without a context of its own.
package com.razrcorp.customui;

import android.content.Context;

public class AppSharedPreference {
    public static Context context = currentApplication();
    public static Context instance = context;

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
