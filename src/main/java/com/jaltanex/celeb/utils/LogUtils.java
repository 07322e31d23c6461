/*
 * Writes a throwable's full stack trace to the error log.
 */
package com.jaltanex.celeb.utils;

import android.util.Log;

public class LogUtils {

    public static void logException(Throwable throwable) {
        Log.e("LogUtils", Log.getStackTraceString(throwable));
    }
}
