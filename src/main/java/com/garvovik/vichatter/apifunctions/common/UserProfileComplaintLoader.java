package com.garvovik.vichatter.apifunctions.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garvovik.framework.dataservices.BaseActivityDataLoader;
import com.garvovik.framework.dataservices.IDataResultListener;
import com.garvovik.framework.network.HttpRequestMethod;
import com.garvovik.vichatter.apifunctions.ApiParametersBuilder;

/**
 * Sends common.userProfileComplaint about one user and reports only whether handling the reply
 * threw.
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
    		
	    	// The reply is printed but never parsed, so code stays 0 whatever the server answered.
	    	String result = bundles.getString("HTTP_SERVICE_RESULT");
	    	System.out.println(result);
	    	
		} catch (Exception e) {
			// Only an exception here, such as a NullPointerException from a null bundles, changes
			// the code, to 9999.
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
