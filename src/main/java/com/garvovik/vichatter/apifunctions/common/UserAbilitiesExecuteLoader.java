/*
 * Asks the server to run the given abilities for a user through the "common.userAbilitiesExecute"
 * call. run() puts a GET request with sid, userId and the abilities text on the intent and then
 * calls super.run(). The reply is parsed into UserAbilitiesExecute and sent to
 * UserAbilitiesExecuteResultListener together with an error code.
 */
package com.garvovik.vichatter.apifunctions.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garvovik.framework.dataservices.BaseActivityDataLoader;
import com.garvovik.framework.dataservices.IDataResultListener;
import com.garvovik.framework.network.HttpRequestMethod;
import com.garvovik.vichatter.apifunctions.ApiParametersBuilder;
import com.garvovik.vichatter.apifunctions.ApiResultParser;
import com.garvovik.vichatter.model.common.userAbilitiesExecute.UserAbilitiesExecute;

public class UserAbilitiesExecuteLoader extends BaseActivityDataLoader {

	private static final String TAG = UserAbilitiesExecuteLoader.class.getName();

	public UserAbilitiesExecuteLoader(Context activity) {
		super(activity);
	}

	public void run(String aid, Long userId, String abilities) {
		Intent intent = getIntent();
        // The abilities text is form-encoded as one value, so its own "&" or "=" characters stay
        // inside that single parameter; the Long userId is unboxed by its overload.
        intent.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder()
                .function("common.userAbilitiesExecute")
                .method(HttpRequestMethod.GET)
				.addParam("sid", aid)
				.addParam("userId", userId)
				.addParam("abilities" , abilities)
                .build());

        super.run();
    }

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		int errorCode = 0;
		UserAbilitiesExecute result = null;
		try {
			String serviceResult = resultData.getString("HTTP_SERVICE_RESULT");
			ApiResultParser<UserAbilitiesExecute> parser = new ApiResultParser<UserAbilitiesExecute>(getApplicationContext(), serviceResult);
			result = parser.getResultObject(UserAbilitiesExecute.class);
			// Only a null object takes the parser's code, so a result sent with code 115 reaches
			// the listener as 0.
			if (result == null) {
				errorCode = parser.getErrorCode();
			}
		}
		catch (Exception e){
			e.printStackTrace();
			// A null resultData makes getString throw, so the listener gets 9999 with a null
			// result.
			errorCode = 9999;
		}
		Log.i(TAG, "errorCode: " + errorCode);
		((UserAbilitiesExecuteResultListener) listener).userAbilitiesExecute_onRetriveResult(errorCode,result);
	}

	@Override
	protected void processError(int errorCode, Bundle resultData) {
	}

	public interface UserAbilitiesExecuteResultListener extends IDataResultListener {
		public void userAbilitiesExecute_onRetriveResult(int errorCode, UserAbilitiesExecute result);
	}
}
