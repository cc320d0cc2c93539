/*
 * Registers a new user through login.userRegister and passes the resulting UserSession to
 * RegistrationResultListener. run() builds a GET request from the phone and nickname and stores it
 * in the intent before starting the base loader. When the base class delivers the reply to
 * processAndReturnDataToUI, the reply is parsed into a session, or an error code is reported
 * instead.
 */
package com.garvovik.vichatter.apifunctions.register;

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

public class RegistrationLoader extends BaseActivityDataLoader {

	private final static String TAG = RegistrationLoader.class.getName();
	
	public RegistrationLoader(Context activity) {
		super(activity);
	}
	
	public void run(String phone, String nickname){
		Intent i = getIntent();
		// The phone number is sent as login and the nickname as name. Every registration also
		// sends the same fixed partner and sex values. No sid is sent, since there is no session
		// yet.
		i.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder().function("login.userRegister").method(HttpRequestMethod.GET)
				.addParam("partner", 975).addParam("login", phone).addParam("name", nickname).addParam("sex", 0).build());
		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		// The code stays 0 only when a UserSession is parsed. A null parse takes the parser's
		// code, and an exception gives 9999; either way the session passed on is null.
		int errorCode = 0;
		UserSession userSession = null;
		try {
			String data = resultData.getString("HTTP_SERVICE_RESULT");
			ApiResultParser<UserSession> rp = new ApiResultParser<UserSession>(getApplicationContext(),  data);
			userSession = rp.getResultObject(UserSession.class);
			if (userSession == null) {
				errorCode = rp.getErrorCode();
			}

		} catch (Exception e) {
			e.printStackTrace();
			errorCode = 9999;			
		}		
		// The listener must implement RegistrationResultListener; a mismatch throws
		// ClassCastException outside the try.
		Log.i(TAG, "errorCode: "+ errorCode);
		((RegistrationResultListener) listener).userRegister_onRetriveResult(errorCode, userSession);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {
	}

	public interface RegistrationResultListener extends IDataResultListener {
		public void userRegister_onRetriveResult(int errorCode, UserSession session);
	}
}
