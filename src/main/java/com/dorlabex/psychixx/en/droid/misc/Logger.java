/*
 * Passes a warning and its throwable to the platform log under the caller's tag.
 */
package com.dorlabex.psychixx.en.droid.misc;

import android.util.Log;

public final class Logger {

	private Logger() {
	}

	public static void warn(String tag, String message, Throwable e) {
		Log.w(tag, message, e);
	}
}
