// Stand-in for MoEngage's core Logger: static logging through the SDK's LogPrinter and Logcat adapter.
package com.moengage.core;

import com.moengage.core.logger.LogPrinter;
import com.moengage.core.logger.LogcatLogAdapter;

public final class Logger {
    private static final LogPrinter PRINTER = new LogPrinter();

    static {
        PRINTER.addAdapter(new LogcatLogAdapter());
    }

    private Logger() {
    }

    public static void debug(String message) {
        PRINTER.logDebug(message, null);
    }

    public static void verbose(String message) {
        PRINTER.logVerbose(message, null);
    }
}
