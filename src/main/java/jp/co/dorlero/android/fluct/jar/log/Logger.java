/*
 * Sends debug, info and error messages to the platform log under the caller's tag.
 */
package jp.co.dorlero.android.fluct.jar.log;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
