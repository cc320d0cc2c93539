/*
 * Requests common.userLoginGet for a session and delivers an error code together with a
 * UserProfile to a listener. run sends only the session's aid as sid. processAndReturnDataToUI
 * parses the reply Bundle into a UserProfile and reads the error code only when no profile came
 * back.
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
import com.garvovik.vichatter.model.users.UserSession;

public class UserLoginGetLoader extends BaseActivityDataLoader {
	
	public UserLoginGetLoader(Context context) {
		super(context);
	}
	
	public interface UserLoginGetResultListener extends IDataResultListener {
		
		public void userLoginGet_onRetriveResult(int errorCode, UserProfile userProfile);
		
	}
	
	private final static String TAG = UserLoginGetLoader.class.getName();

    /**
     * userSession must be non-null, or getAid() throws before the request is stored or sent.
     */
    public void run(UserSession userSession) {
        Intent req = getIntent();
        
        req.putExtra("EXTRA_HTTP_DATA",
                new ApiParametersBuilder()
                        .function("common.userLoginGet")
                        .method(HttpRequestMethod.GET)
                        .addParam("sid", userSession.getAid())
                        .build());
        super.run();
    }

    @Override
	protected void processAndReturnDataToUI(int resultCode, Bundle bundles) {
    	int code = 0;
    	UserProfile userProfile = null;

    	try {
    		
	    	String result = bundles.getString("HTTP_SERVICE_RESULT");
	    	
	    	ApiResultParser<UserProfile> parser =
	    			new ApiResultParser<UserProfile>(getApplicationContext(), result);
	    	userProfile = parser.getResultObject(UserProfile.class);
	    	
	    	// A non-null profile keeps code at 0, so the listener gets (0, profile); a null
	    	// profile gives (server error code, null).
	    	if (userProfile == null) {
				code = parser.getErrorCode();
			}
	    	
		} catch (Exception e) {
			e.printStackTrace();
			// Every exception path leaves userProfile null, because getErrorCode runs only after a
			// null result, so the listener gets (9999, null).
			code = 9999;
		}
		
		Log.i(TAG, "errorCode: " + code);
		
		// notify UI the response returned
		((UserLoginGetResultListener) listener)
				.userLoginGet_onRetriveResult(code, userProfile);
	}

	@Override
	protected void processError(int resultCode, Bundle bundles) {
		
	}

}
