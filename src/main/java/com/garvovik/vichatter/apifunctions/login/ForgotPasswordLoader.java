/*
 * Calls the "login.userPasswordForgot" API function for a login and hands the listener both an
 * error code and, on success, the parsed ForgotPasswordResponce. run builds a GET request and
 * starts the base loader. processAndReturnDataToUI first parses the "HTTP_SERVICE_RESULT" text as
 * a typed object. Only if that yields null does it parse the text a second time to pull out the
 * error code.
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

public class ForgotPasswordLoader extends BaseActivityDataLoader{
	private static final String TAG = ForgotPasswordLoader.class.getName();	
	
	public ForgotPasswordLoader(Context activity) {
		super(activity);
	}

	/**
	 * The login is sent under the generic "params" key rather than a named field.
	 */
	public void run(String login) {
		Intent intent = getIntent();
		intent.putExtra("EXTRA_HTTP_DATA", 
				new ApiParametersBuilder()
			.function("login.userPasswordForgot")
			.method(HttpRequestMethod.GET)
			.addParam("params", login)
			.build());
		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		// The listener sees one of three outcomes: a result with errorCode 0, a null result with
		// the server's code, or a null result with 9999 when any step throws.
		int errorCode = 0;
		ForgotPasswordResponce result = null;
		try{
			String apiResult = resultData.getString("HTTP_SERVICE_RESULT");
			
			ApiResultParser<ForgotPasswordResponce> responseParser = 
					new ApiResultParser<ForgotPasswordResponce>(getApplicationContext(), apiResult);
			result = responseParser.getResultObject(ForgotPasswordResponce.class);
			if ( result == null ){
				// A separate untyped parser reads the error code from the same raw text,
				// independent of the typed parse that just returned null.
				ApiResultParser<Object> errorCodeParser = 
						new ApiResultParser<Object>(getApplicationContext(), apiResult);
				errorCode = errorCodeParser.getErrorCode();
			}
		}catch(Exception e){
			e.printStackTrace();
			errorCode = 9999;
		}
		Log.i(TAG, "errorCode: " + errorCode);
		((ForgotPasswordResultListener) listener).forgotPassword_onRetriveResult(errorCode, result);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {
	}
	
	public interface ForgotPasswordResultListener extends IDataResultListener{
		void forgotPassword_onRetriveResult(int errorCode, ForgotPasswordResponce result);
	}
}
