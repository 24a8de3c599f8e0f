/*
 * Writes error-level log lines, under a fixed tag or under the given class's simple name.
 */
package com.gallebex.lib.utilities;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "LogUtil";

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void error(Class<?> cls, String msg) {
		Log.e(cls.getSimpleName(), msg);
	}
}
