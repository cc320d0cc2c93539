/*
 * Sends a profile edit through common.userProfileEdit and reports the resulting error code to a
 * UserProfileEditResultListener. The edit carries country, city, male, name and optionally the
 * birth date. run builds the parameter set, attaches it to the loader's intent as EXTRA_HTTP_DATA
 * and calls the base run. processAndReturnDataToUI parses the reply Bundle into the code, or 9999
 * if that throws.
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

public class UserProfileEditLoader extends BaseActivityDataLoader {
	private final static String TAG = UserFriendAddLoader.class.getName();


	
	public interface UserProfileEditResultListener extends IDataResultListener {
		
		public void userProfileEdit_onRetriveResult(int errorCode);
		
	}
	
	
	public UserProfileEditLoader(Context context) {
		super(context);
	}

    public void run(
            String aid, int userId, int country, int city,
            int male, String name, int birth_day, int birth_month,
            int birth_year, boolean isBirthdayChanged) {
        Intent req = getIntent();
        
        ApiParametersBuilder parameters = new ApiParametersBuilder()
        .function("common.userProfileEdit")
        .method(HttpRequestMethod.GET)
        .addParam("sid", aid)
        .addParam("userId", userId)
        .addParam("country", country)
        .addParam("city", city)
        .addParam("male", male)
        .addParam("name", name);
        
        // The three birth fields are added only when isBirthdayChanged is true. Otherwise
        // birth_day, birth_month and birth_year are ignored, and the request carries just sid,
        // userId, country, city, male and name.
        if (isBirthdayChanged) {
	        parameters.addParam("birth_day", birth_day)
	                .addParam("birth_month", birth_month)
	                .addParam("birth_year", birth_year);
        }
        
        req.putExtra("EXTRA_HTTP_DATA", parameters.build());
        super.run();
    }

    @Override
	protected void processAndReturnDataToUI(int resultCode, Bundle bundles) {
    	int code = 0;

    	try {
    		
	    	String result = bundles.getString("HTTP_SERVICE_RESULT");
	    	
	    	ApiResultParser<Object> parser =
	    			new ApiResultParser<Object>(getApplicationContext(), result);
	    	// The parsed object is dropped, and only the error code is passed on.
	    	parser.getResultObject(Object.class);
	    	code = parser.getErrorCode();
	    	
		} catch (Exception e) {
			e.printStackTrace();
			code = 9999;
		}
		
		// The listener must implement UserProfileEditResultListener, or the cast throws
		// ClassCastException outside the try.
		Log.i(TAG, "errorCode: " + code);
		
		// notify UI the response returned
		((UserProfileEditResultListener) listener)
				.userProfileEdit_onRetriveResult(code);
	}

	@Override
	protected void processError(int resultCode, Bundle bundles) {
		
	}

}
