/*
 * Formats messages with an English locale and writes them to logcat at info, debug or error level,
 * all through one shared format step.
 */
package unnamed;

import android.util.Log;

import java.util.Locale;

/** Logcat with printf-style messages: AppLog.info(TAG, "x:%d", x). */
public class AppLog {

    private static String format(String fmt, Object... args) {
        if (fmt == null) return "null";
        // With no arguments the text is logged as is, so a literal % needs no escaping; a null
        // format logs the word null.
        if (args == null || args.length == 0) return fmt;
        return String.format(Locale.ENGLISH, fmt, args);
    }

    public static void info(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void d(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void error(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }
}
