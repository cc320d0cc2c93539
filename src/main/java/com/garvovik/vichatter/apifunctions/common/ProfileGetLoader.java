/*
 * Loads one user profile through the "common.userProfileGet" call. run() sends sid and the profile
 * id under the name "params". processAndReturnDataToUI parses HTTP_SERVICE_RESULT into UserProfile
 * and passes an error code and the object to ProfileGetResultListener.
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
import com.garvovik.vichatter.model.users.UserProfile;

public class ProfileGetLoader extends BaseActivityDataLoader {

	private static final String TAG = ProfileGetLoader.class.getName();

	public ProfileGetLoader(Context activity) {
		super(activity);
	}

	public void run(String aid, Long profileId) {
		Intent intent = getIntent();
        // profileId takes the Long overload, which unboxes it, so a null id throws while the
        // request is being built.
        intent.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder()
                .function("common.userProfileGet")
                .method(HttpRequestMethod.GET)
				.addParam("sid", aid)
				.addParam("params", profileId)
                .build());

        super.run();
    }

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		int errorCode = 0;
		UserProfile result = null;
		try {
			String serviceResult = resultData.getString("HTTP_SERVICE_RESULT");
			ApiResultParser<UserProfile> parser = new ApiResultParser<UserProfile>(getApplicationContext(), serviceResult);
			result = parser.getResultObject(UserProfile.class);
			// Only a null object takes the parser's code, so a profile sent with code 115 is
			// reported with 0.
			if (result == null) {
				errorCode = parser.getErrorCode();
			}
		}
		catch (Exception e){
			e.printStackTrace();
			// Covers failures outside the parser, such as a null resultData.
			errorCode = 9999;
		}
		Log.i(TAG, "errorCode: " + errorCode);
		((ProfileGetResultListener) listener).profileGet_onRetriveResult(errorCode,result);
	}

	@Override
	protected void processError(int errorCode, Bundle resultData) {
	}

	public interface ProfileGetResultListener extends IDataResultListener {
		public void profileGet_onRetriveResult(int errorCode, UserProfile result);
	}
}
