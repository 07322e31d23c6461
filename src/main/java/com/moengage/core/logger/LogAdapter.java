package com.moengage.core.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Levels used here: 0 info, 1 critical, 2 error, 3 warn, 4 debug, 5 verbose.
 */
public interface LogAdapter {

    /**
     * Method processes a given log.
     * @param logLevel Level of the current log.
     * @param logTag Tag of the current log
     * @param logMessage Message to be processed
     */
    void printLog(int logLevel, @Nullable String logTag, @NonNull String logMessage);

    /**
     * This method determines if the current tag and level is acceptable for processing.
     * @param logLevel Level of the current log.
     * @param logTag Tag of the current log
     * @return True if the tag and level are acceptable else false.
     */
    boolean isLoggable(int logLevel, String logTag);
}
