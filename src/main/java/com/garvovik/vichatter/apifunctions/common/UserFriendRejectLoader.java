/*
 * Sends the common.userFriendReject request about one user and hands a single integer result code
 * to a listener. run records the request on the loader's intent and calls the base run. The
 * overridden processAndReturnDataToUI reads the reply from a Bundle, parses it for an error code
 * and passes that code to UserFriendRejectResultListener.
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

public class UserFriendRejectLoader extends BaseActivityDataLoader {
	
	public UserFriendRejectLoader(Context context) {
		super(context);
	}
	
	public interface UserFriendRejectResultListener extends IDataResultListener {
		
		public void userFriendReject_onRetriveResult(int errorCode);
		
	}
	
	private final static String TAG = UserFriendRejectLoader.class.getName();

    /**
     * The session string goes out as sid and the user id goes out under the parameter name params,
     * all inside one EXTRA_HTTP_DATA extra.
     */
    public void run(String aid, Long userId) {
        Intent req = getIntent();
        
        req.putExtra("EXTRA_HTTP_DATA",
                new ApiParametersBuilder()
                        .function("common.userFriendReject")
                        .method(HttpRequestMethod.GET)
                        .addParam("sid", aid)
                        .addParam("params", userId)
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
	    	// The parsed result object is discarded, and only the error code is reported.
	    	parser.getResultObject(Object.class);
	    	code = parser.getErrorCode();
	    	
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while reading or parsing, such as one from a null bundles, reports
			// 9999 instead.
			code = 9999;
		}
		
		Log.i(TAG, "errorCode: " + code);
		
		// notify UI the response returned
		((UserFriendRejectResultListener) listener)
				.userFriendReject_onRetriveResult(code);
	}

	@Override
	protected void processError(int resultCode, Bundle bundles) {
		
	}

}
