/*
 * Sends the common.userFriendRemove request for one user and passes the resulting error code to a
 * UserFriendRemoveResultListener. run stores the request as the EXTRA_HTTP_DATA extra on the
 * loader's intent before calling the base run. The overridden processAndReturnDataToUI parses the
 * reply Bundle into that code, or into 9999 if that throws.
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

public class UserFriendRemoveLoader extends BaseActivityDataLoader {
	private final static String TAG = UserFriendAddLoader.class.getName();


	
	public interface UserFriendRemoveResultListener extends IDataResultListener {
		
		public void userFriendRemove_onRetriveResult(int errorCode);
		
	}
	
	
	public UserFriendRemoveLoader(Context context) {
		super(context);
	}

    /**
     * The user id is taken as a String and sent under the name userId, with the session string as
     * sid.
     */
    public void run(String aid, String userId) {
        Intent req = getIntent();
        
        req.putExtra("EXTRA_HTTP_DATA",
                new ApiParametersBuilder()
                        .function("common.userFriendRemove")
                        .method(HttpRequestMethod.GET)
                        .addParam("sid", aid)
                        .addParam("userId", userId)
                        .build());
        super.run();
    }

    @Override
	protected void processAndReturnDataToUI(int resultCode, Bundle bundles) {
    	int code = 0;

    	try {
    		
	    	String result = bundles.getString("HTTP_SERVICE_RESULT");
	    	
	    	ApiResultParser<Object> parser =
	    			new ApiResultParser<Object>(getApplicationContext(), result);
	    	// Only the parser's error code reaches the listener, and the parsed object is dropped.
	    	parser.getResultObject(Object.class);
	    	code = parser.getErrorCode();
	    	
		} catch (Exception e) {
			e.printStackTrace();
			code = 9999;
		}
		
		// The listener must implement UserFriendRemoveResultListener, or the cast throws
		// ClassCastException, which the try above does not catch.
		Log.i(TAG, "errorCode: " + code);
		
		// notify UI the response returned
		((UserFriendRemoveResultListener) listener)
				.userFriendRemove_onRetriveResult(code);
	}

	@Override
	protected void processError(int resultCode, Bundle bundles) {
		
	}

}
