/*
 * Meant to be installed as the default handler. The constructor captures whatever default exists
 * at that moment, so it has to be built before being installed, or it would chain to itself.
 */
package com.garvovik.vichatter.utils;

import android.content.Context;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;

/**
 * Default uncaught-exception handler: logs and reports the crash, then hands it to the handler that
 * was the default before, when chained, or ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = ExceptionHandler.class.getName();

	private final Context context;
	private final boolean chained;
	private final Thread.UncaughtExceptionHandler previousHandler;

	public ExceptionHandler(Context context, boolean chained) {
		this.context = context;
		this.chained = chained;
		this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "Uncaught exception in " + thread.getName() + " (" + context.getPackageName() + ")", ex);
		try {
			// In its own try, so a failed report still reaches the chain or kill step below.
			BugSenseHandler.sendException(ex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (chained && previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		} else {
			// Kills this process; System.exit with status 10 runs only if the kill call returns.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}
}
