package com.moengage.core.logger;

import androidx.annotation.Nullable;

/**
 * This interface provides all the public logging methods to the application.
 *
 */
public interface Printer {

    /**
     * This method allows for addition of an external adapter.
     * @param logAdapter The adapter to be managed.
     */
    void addAdapter(LogAdapter logAdapter);


    /**
     * Prints a debug data
     *
     * @param log       Data in string format
     * @param throwable The exception
     */
    void logDebug(String log, @Nullable Throwable throwable);

    /**
     * Prints verbose data
     *
     * @param log       Data in string Format
     * @param throwable The exception
     */
    void logVerbose(String log, @Nullable Throwable throwable);

    /**
     * Prints error log
     *
     * @param log       Data in string format
     * @param throwable The exception
     */
    void logError(String log, @Nullable Throwable throwable);

    /**
     * Prints information Log
     *
     * @param log       Data in string format
     * @param throwable The exception
     */
    void logInfo(String log, @Nullable Throwable throwable);

    /**
     * Prints Critical event log
     *
     * @param log       Data in string format
     * @param throwable The exception
     */
    void logCritical(String log, @Nullable Throwable throwable);
}
