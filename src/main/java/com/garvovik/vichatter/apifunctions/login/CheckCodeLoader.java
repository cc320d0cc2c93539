/*
 * Sends a phone number and a verification code to the "profile.addPhone" API function and reports
 * back only a numeric error code. run builds the GET request on the loader's intent and starts the
 * base loader. When the response arrives, processAndReturnDataToUI reads the raw text from the
 * "HTTP_SERVICE_RESULT" entry, extracts the error code and passes it to a CheckCodeResultListener.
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
import com.garvovik.vichatter.model.login.ForgotPasswordResponce;

public class CheckCodeLoader extends BaseActivityDataLoader{
	private static final String TAG = ForgotPasswordLoader.class.getName();	
	
	public CheckCodeLoader(Context activity) {
		super(activity);
	}

	/**
	 * The login argument travels as the "phone" parameter. The request has to be on the intent
	 * before super.run() hands off to the base class.
	 */
	public void run(String login, String code) {
		Intent intent = getIntent();
		intent.putExtra("EXTRA_HTTP_DATA", 
				new ApiParametersBuilder()
			.function("profile.addPhone")
			.method(HttpRequestMethod.GET)
			.addParam("phone", login)
			.addParam("code", code)
			.build());
		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		// Stays 0 unless the parser reports a code. Any exception while reading or parsing, such
		// as a null resultData, replaces it with 9999, so the listener is still notified.
		int errorCode = 0;
		try{
			String result = resultData.getString("HTTP_SERVICE_RESULT");
			
			ApiResultParser<ForgotPasswordResponce> responseParser = 
					new ApiResultParser<ForgotPasswordResponce>(getApplicationContext(), result);

			// No result object is parsed here; the error code is the whole outcome.
			errorCode = responseParser.getErrorCode();
		}catch(Exception e){
			e.printStackTrace();
			errorCode = 9999;
		}
		Log.i(TAG, "errorCode: " + errorCode);
		((CheckCodeResultListener) listener).checkCode_onRetriveResult(errorCode);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {
	}
	
	public interface CheckCodeResultListener extends IDataResultListener{
		void checkCode_onRetriveResult(int errorCode);
	}
}
