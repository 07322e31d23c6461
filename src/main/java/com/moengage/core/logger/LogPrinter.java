/*
 * Fans each log call out to every registered adapter under one shared tag, mapping the call to a
 * numeric level: verbose 5, debug 4, error 2, critical 1, info 0. Each adapter's isLoggable
 * decides whether it prints the message, and a non-null throwable's stack trace is appended as
 * text before printing.
 */
package com.moengage.core.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class LogPrinter implements Printer {

    public List<LogAdapter> adapters;

    public String tag = "MoEngage_v10101";

    public LogPrinter() {
        adapters = new ArrayList<>();
    }

    @Override
    public void addAdapter(@NonNull LogAdapter logAdapter) {
        // Null adapters are dropped here, so dispatch never calls isLoggable on null.
        if (logAdapter != null) {
            adapters.add(logAdapter);
        }
    }

    @Override
    public void logVerbose(String log, @Nullable Throwable e) {
        dispatch(5, tag, log, e);
    }

    @Override
    public void logError(String log, @Nullable Throwable e) {
        dispatch(2, tag, log, e);
    }

    @Override
    public void logInfo(String log, @Nullable Throwable e) {
        dispatch(0, tag, log, e);
    }

    @Override
    public void logCritical(String log, @Nullable Throwable e) {
        dispatch(1, tag, log, e);
    }

    @Override
    public void logDebug(String log, @Nullable Throwable e) {
        dispatch(4, tag, log, e);
    }

    public void dispatch(int logLevel, String logTag, String log, @Nullable Throwable e) {
        // Adapters are consulted in the order they were added.
        for (LogAdapter logAdapter : adapters) {
            if (logAdapter.isLoggable(logLevel, logTag)) {
                if (e != null) {
                    log = log + " : " + LogUtils.getStackTrace(e);
                }
                logAdapter.printLog(logLevel, logTag, log);
            }
        }
    }
}
