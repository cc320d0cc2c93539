/*
 * Signs a user in through the "login.userLogin" API function in one of three ways: with a login
 * and password, with an external social account, or as a guest. Every variant adds partner 975 and
 * singleAuth true, stores the request on the loader's intent and starts the base loader. All three
 * share one response handler, which returns a UserSession or an error code to a
 * UserLoginResultListener, so the listener cannot tell which variant produced the result.
 */
package com.garvovik.vichatter.apifunctions.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garvovik.framework.dataservices.BaseActivityDataLoader;
import com.garvovik.framework.dataservices.IDataResultListener;
import com.garvovik.framework.network.HttpRequestMethod;
import com.garvovik.vichatter.apifunctions.ApiParametersBuilder;
import com.garvovik.vichatter.apifunctions.ApiResultParser;
import com.garvovik.vichatter.model.users.UserSession;

import java.net.URLEncoder;

public class UserLoginLoader extends BaseActivityDataLoader{
	private static final String TAG = UserLoginLoader.class.getName();	
	
	public UserLoginLoader(Context activity) {
		super(activity);
	}

	/**
	 * This is the only variant that uses POST. The login stays among the parameters.
	 */
	public void run(String login, String password) {
		Intent intent = getIntent();
		// URL-encoding keeps the form field intact. For example, "a b&c" becomes "a+b%26c", so an
		// '&' or '=' in the password cannot split the body into extra fields.
		intent.putExtra("EXTRA_HTTP_DATA", 
				new ApiParametersBuilder()
			.function("login.userLogin")
			.method(HttpRequestMethod.POST)
			.addParam("partner", 975)
			.addParam("login", login)
			.addParam("singleAuth", true)
			// The password goes in the POST form body, not the query string that logs keep.
			.setPostData("password=" + URLEncoder.encode(password))
			.build());
		super.run();
	}

	/**
	 * Sends the external identity as the resource, external_id and auth_key query parameters over
	 * GET, with no password.
	 */
	public void runSocialLogin(String external_id, String resource, String auth_key) {
		Intent intent = getIntent();
		intent.putExtra("EXTRA_HTTP_DATA", 
					new ApiParametersBuilder()
				.function("login.userLogin")
				.method(HttpRequestMethod.GET)
				.addParam("partner", 975)
				.addParam("resource", resource)
				.addParam("external_id", external_id)
				.addParam("auth_key", auth_key)
				.addParam("singleAuth", true)
				.build());
		super.run();
	}

	/**
	 * Takes no arguments; the guest flag alone marks the request.
	 */
	public void runGuestLogin() {
		Intent intent = getIntent();
		intent.putExtra("EXTRA_HTTP_DATA", 
				new ApiParametersBuilder()
		.function("login.userLogin")
		.method(HttpRequestMethod.GET)
		.addParam("partner", 975)
		.addParam("guest", true)
		.addParam("singleAuth", true)
		.build());
		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		// errorCode stays 0 when a session is parsed. It takes the server's code only when the
		// parse returns null, and 9999 when anything throws, in which case result is also null.
		int errorCode = 0;
		UserSession result = null;
		try{
			String apiResult = resultData.getString("HTTP_SERVICE_RESULT");
			
			ApiResultParser<UserSession> responseParser = 
					new ApiResultParser<UserSession>(getApplicationContext(), apiResult);
			result = responseParser.getResultObject(UserSession.class);
			if ( result == null ){
				errorCode = responseParser.getErrorCode();
			}
		}catch(Exception e){
			e.printStackTrace();
			errorCode = 9999;
		}
		Log.i(TAG, "errorCode: " + errorCode);
		((UserLoginResultListener) listener).userLogin_onRetriveResult(errorCode, result);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {
	}
	
	public interface UserLoginResultListener extends IDataResultListener{
		void userLogin_onRetriveResult(int errorCode, UserSession result);
	}
}
