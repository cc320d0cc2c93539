/*
 * Stores and reads single String or Integer values in a private preferences file named after the
 * app's package. Writes use commit, so they are synchronous and block the caller until saved.
 */
package com.garvovik.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtils {

	public static void storeVariableInPrefs(Context contex, String name, String value) {
		SharedPreferences customSharedPreference = contex.getSharedPreferences(
				contex.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		editor.putString(name, value);
		editor.commit();
	}

	public static void storeVariableInPrefsInt(Context contex, String name,
											   Integer value) {
		SharedPreferences customSharedPreference = contex.getSharedPreferences(
				contex.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		// value must not be null, since putInt unboxes it to an int.
		editor.putInt(name, value);
		editor.commit();
	}

	public static String retriveVariableInPrefs(Context context, String name) {
		SharedPreferences customSharedPreference = context
				.getSharedPreferences(context.getPackageName(),
						Context.MODE_PRIVATE);
		// A missing key returns null.
		return customSharedPreference.getString(name, null);
	}


	public static Integer retriveVariableInPrefsInt(Context context, String name) {
		SharedPreferences customSharedPreference = context
				.getSharedPreferences(context.getPackageName(),
						Context.MODE_PRIVATE);
		// A missing key reads as 0, the same as a stored 0; a key stored as a String throws
		// ClassCastException.
		return customSharedPreference.getInt(name, 0);
	}

}
