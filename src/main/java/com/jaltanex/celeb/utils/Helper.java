/*
 * Compares a package name with this app's own; a null name gives false.
 */
package com.jaltanex.celeb.utils;

import android.content.Context;

public class Helper {

    /**
     * True when the package is this app itself, which need not be launched again.
     */
    public static boolean isSamePackage(Context context, String packageName) {
        return context.getPackageName().equals(packageName);
    }
}
