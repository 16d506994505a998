/*
 * Thin wrappers over android.util.Log. Message calls log at debug level, except info, which logs
 * at info level. Exception calls log at error level with the throwable attached. Every alias
 * forwards to log or error, so a change there reaches all callers.
 */
package com.rc.health.lib.utils;

import android.util.Log;

/**
 * 日志工具。The callers use several names for the same two calls: a message under a tag
 * (log, debug, info, logMessage) and an exception under a tag (error, logException, logError,
 * printError, printException).
 */
public class LogUtils {

    public static void log(String tag, String msg) {
        // A null message is logged as the text null instead of being passed on to Log.
        Log.d(tag, msg == null ? "null" : msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg == null ? "null" : msg);
    }

    public static void logMessage(String tag, String msg) {
        log(tag, msg);
    }

    public static void error(String tag, Throwable e) {
        // The throwable goes in as the third argument, so its stack trace is logged too. A null
        // throwable logs the text null, and a throwable without a message logs null through
        // String.valueOf.
        Log.e(tag, e == null ? "null" : String.valueOf(e.getMessage()), e);
    }

    public static void logException(String tag, Throwable e) {
        error(tag, e);
    }

    public static void logError(String tag, Throwable e) {
        error(tag, e);
    }

    public static void printError(String tag, Throwable e) {
        error(tag, e);
    }

    public static void printException(String tag, Throwable e) {
        error(tag, e);
    }
}
