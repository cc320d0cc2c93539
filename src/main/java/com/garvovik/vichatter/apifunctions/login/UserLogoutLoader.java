/*
 * Ends a session by calling "login.userLogout" with the session id. Whatever the server answers,
 * it then clears the stored login keys and opens the login screen. It has no listener interface
 * and never reads the response text.
 */
package com.garvovik.vichatter.apifunctions.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.garvovik.framework.dataservices.BaseActivityDataLoader;
import com.garvovik.framework.network.HttpRequestMethod;
import com.garvovik.vichatter.LoginActivity;
import com.garvovik.vichatter.apifunctions.ApiParametersBuilder;

public class UserLogoutLoader extends BaseActivityDataLoader{

	private static final String TAG = UserLoginLoader.class.getName();	
	
	public UserLogoutLoader(Context activity) {
		super(activity);
	}

	/**
	 * The aid argument is sent as the "sid" parameter.
	 */
	public void run(String aid) {
		Intent intent = getIntent();
		intent.putExtra("EXTRA_HTTP_DATA", 
				new ApiParametersBuilder()
			.function("login.userLogout")
			.method(HttpRequestMethod.GET)
			.addParam("sid", aid)
			.build());
		super.run();
	}

	/**
	 * Runs without checking resultCode or resultData, so the local sign-out happens regardless of
	 * the server's response.
	 */
	@Override
	protected void processAndReturnDataToUI(int resultCode,
			Bundle resultData) {
		//Remove auth flag
		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences("ViChatter", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove("authenticated")
		.remove("aid")
		.remove("id");
		// commit() writes synchronously, so the three keys in the private "ViChatter" preferences
		// are removed before the login screen is started.
		editor.commit();

		//Start LoginActivity
		Intent intent = new Intent(parentActivity, LoginActivity.class);
		parentActivity.startActivity(intent);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {
	}
}
