/*
 * Writes a message to the Android log at warning level, tag "baseframe".
 */
package com.ixdetec.baseframe.utils;

import android.util.Log;

public class LogUtil {

	public static void log(String message) {
		Log.w("baseframe", message);
	}
}
