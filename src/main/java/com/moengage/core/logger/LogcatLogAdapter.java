package com.moengage.core.logger;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.moengage.core.MoEUtils;
import com.moengage.core.MoEngage;
import com.moengage.core.SdkConfig;

/**
 * Log adapter that writes logs to Logcat when logging is enabled and the log level
 * is within the configured level.
 */

public class LogcatLogAdapter implements LogAdapter {

    @Override
    public boolean isLoggable(int logLevel, String logTag) {
        // A higher configured logLevel admits more: with logLevel 4, debug (4) and below pass but
        // verbose (5) does not.
        if ((SdkConfig.getConfig().isLogEnabled || MoEngage.isDebugBuild()) && SdkConfig.getConfig().logLevel >= logLevel) {
            return true;
        }
        return false;
    }

    @Override
    public void printLog(int logLevel, @Nullable String logTag, @NonNull String logMessage) {

        // Surrounding the whole function in a try-catch block to prevent the logging driver from
        // crashing the app.
        try {

            // Checking if the logMessage is empty.If it is then returning.
            if (MoEUtils.isEmptyString(logMessage)) {
                // Empty messages are dropped before reaching Logcat.
                return;
            }

            switch (logLevel) {

                case 5:
                    printVerbose(logTag, logMessage);
                    break;

                case 4:
                    Log.d(logTag, logMessage);
                    break;

                case 0:
                    Log.i(logTag, logMessage);
                    break;

                // Level 3 is handled here though LogPrinter never sends it; unknown levels fall
                // through and print nothing.
                case 3:
                    Log.w(logTag, logMessage);
                    break;

                case 2:
                case 1:
                    Log.e(logTag, logMessage);
                    break;

            }
        } catch (Exception ignored) {

        }
    }

    // Logcat truncates long entries, so verbose messages are printed in chunks of 4000 characters.
    public final void printVerbose(String tag, String message) {
        // Example: a 9000-character message prints as 4000, 4000 and 1000 in three calls.
        if (message.length() > 4000) {
            Log.v(tag, message.substring(0, 4000));
            printVerbose(tag, message.substring(4000));
        } else {
            Log.v(tag, message);
        }
    }
}
