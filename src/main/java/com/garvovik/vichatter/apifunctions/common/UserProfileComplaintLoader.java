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

/**
 * Sends common.userProfileComplaint about one user and reports the server's
 * error code, or 9999 when handling the reply threw.
 */
public class UserProfileComplaintLoader extends BaseActivityDataLoader {
	
	public UserProfileComplaintLoader(Context context) {
		super(context);
	}
	
	public interface UserProfileComplaintListener extends IDataResultListener {
		
		public void userProfileComplaint_onRetriveResult(int errorCode);
		
	}
	
	private final static String TAG = UserProfileComplaintLoader.class.getName();

    /**
     * The target user id goes under the "id" key, alongside the session as "sid".
     */
    public void run(String aid, Long userId) {
        Intent req = getIntent();
        
        req.putExtra("EXTRA_HTTP_DATA",
                new ApiParametersBuilder()
                        .function("common.userProfileComplaint")
                        .method(HttpRequestMethod.GET)
                        .addParam("sid", aid)
                        .addParam("id", userId)
                        .build());
        super.run();
    }

    @Override
	protected void processAndReturnDataToUI(int resultCode, Bundle bundles) {
    	int code = 0;

    	try {
    		
	    	// code is the server's error code, 0 when it answered with no error.
	    	String result = bundles.getString("HTTP_SERVICE_RESULT");
	    	System.out.println(result);
	    	code = new ApiResultParser<Object>(getApplicationContext(), result).getErrorCode();
	    	
		} catch (Exception e) {
			// An exception here, such as a NullPointerException from a null bundles, sets code to
			// 9999.
			e.printStackTrace();
			code = 9999;
		}
		
		// The listener must implement UserProfileComplaintListener, or the cast below throws
		// ClassCastException.
		Log.i(TAG, "errorCode: " + code);
		
		// notify UI the response returned
		((UserProfileComplaintListener) listener)
				.userProfileComplaint_onRetriveResult(code);
	}

	@Override
	protected void processError(int resultCode, Bundle bundles) {
		
	}

}
