/*
 * Thin wrappers over android.util.Log for error and info lines, plus a tag taken from a class's
 * simple name.
 */
package me.welretor.util;

import android.util.Log;

/** Logging helpers. */
public final class ViewUtils {

    public static void logError(String tag, Throwable t) {
        // String.valueOf turns a null exception message into the text "null", so Log.e never gets
        // null.
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }

    public static void logError(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void logException(String msg, Throwable t) {
        Log.e("WelreTor", msg, t);
    }

    public static void logMessage(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static String tag(Class<?> cls) {
        return cls.getSimpleName();
    }
}
