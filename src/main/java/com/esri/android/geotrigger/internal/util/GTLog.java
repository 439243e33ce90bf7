/*
 * Static logging front end that passes every message to the registered listeners and then, if the
 * level allows, to Android's Log. Listeners are notified before the level check, so they see all
 * messages whatever the configured level. Tags are replaced with one fixed string unless full tags
 * are enabled.
 */
package com.esri.android.geotrigger.internal.util;

import android.util.Log;

import java.util.HashMap;

public class GTLog {
    public interface LogListener {
        public void onLog(String tag, String msg, Throwable error);
    }

    private static int logLevel = Log.DEBUG;
    /**
     * Keyed by listener class name, so adding a second instance of the same class replaces the
     * first, and removal drops whichever instance of that class is stored.
     */
    private static HashMap<String, LogListener> listeners = new HashMap<String, GTLog.LogListener>();
    private static boolean fullTagEnabled = false;

    private GTLog() {}

    public static void addListener(LogListener listener) {
        listeners.put(listener.getClass().getName(), listener);
    }

    public static void removeListener(LogListener listener) {
        listeners.remove(listener.getClass().getName());
    }

    public static void setLogLevel(int level) {
        // Only the six Log priority constants are accepted; any other value resets the threshold
        // to DEBUG.
        switch (level) {
        case Log.VERBOSE:
        case Log.DEBUG:
        case Log.INFO:
        case Log.WARN:
        case Log.ERROR:
        case Log.ASSERT:
            logLevel = level;
            break;
        default:
            logLevel = Log.DEBUG;
            break;
        }
    }

    public static void setDisplayFullTag(boolean displayFullTag) {
        fullTagEnabled = displayFullTag;
    }

    /**
     * The parameter carries the caller's tag, which is returned unchanged only when full tags are
     * enabled.
     */
    private static String tagFor(String msg) {
        return fullTagEnabled ? msg : "GeotriggerSDK_v1.0.2";
    }

    private static boolean isLoggable(int priority) {
        // Log priorities grow with severity, so a threshold of WARN admits WARN, ERROR and ASSERT.
        return logLevel <= priority;
    }

    private static void notifyListeners(String tag, String msg, Throwable e) {
        for (String key : listeners.keySet()) {
            listeners.get(key).onLog(tag, msg, e);
        }
    }

    public static int logVerbose(String tag, String msg) {
        notifyListeners(tagFor(tag), msg, null);
        // Returns the count from Log, or 0 when the message is below the threshold.
        return isLoggable(Log.VERBOSE) ? Log.v(tagFor(tag), msg) : 0;
    }

    public static int logVerbose(String tag, String msg, Throwable e) {
        notifyListeners(tagFor(tag), msg, e);
        return isLoggable(Log.VERBOSE) ? Log.v(tagFor(tag), msg, e) : 0;
    }

    public static int logDebug(String tag, String msg) {
        notifyListeners(tagFor(tag), msg, null);
        return isLoggable(Log.DEBUG) ? Log.d(tagFor(tag), msg) : 0;
    }

    public static int logInfo(String tag, String msg) {
        notifyListeners(tagFor(tag), msg, null);
        return isLoggable(Log.INFO) ? Log.i(tagFor(tag), msg) : 0;
    }

    public static int logWarning(String tag, String msg) {
        notifyListeners(tagFor(tag), msg, null);
        return isLoggable(Log.WARN) ? Log.w(tagFor(tag), msg) : 0;
    }

    public static int logWarning(String tag, String msg, Throwable e) {
        notifyListeners(tagFor(tag), msg, e);
        return isLoggable(Log.WARN) ? Log.w(tagFor(tag), msg, e) : 0;
    }

    public static int logError(String tag, String msg) {
        notifyListeners(tagFor(tag), msg, null);
        return isLoggable(Log.ERROR) ? Log.e(tagFor(tag), msg) : 0;
    }

    public static int logError(String tag, String msg, Throwable e) {
        notifyListeners(tagFor(tag), msg, e);
        return isLoggable(Log.ERROR) ? Log.e(tagFor(tag), msg, e) : 0;
    }
}
