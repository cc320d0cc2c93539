/*
 * Logs errors to the Android log and also forwards them to the BugSense reporter; a failing report
 * call only prints its stack trace.
 */
package com.garvovik.framework.logging;

import android.util.Log;

import com.bugsense.trace.BugSenseHandler;

public class LoggerWrapper {

	public static void e(String tag, String msg, Exception t) {
		Log.e(tag, msg, t);

		try {
			BugSenseHandler.sendException(t);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);

		try {
			BugSenseHandler.sendExceptionMessage(tag, message, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


}
