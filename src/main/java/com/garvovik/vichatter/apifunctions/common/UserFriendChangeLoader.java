/*
 * Changes a friend relation through the "common.userFriendChange" call, sending sid, accountId,
 * action and friendTypeId. Only an error code is reported to UserFriendChangeResultListener.
 * Unlike the other loaders, a null reply text skips parsing entirely.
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

public class UserFriendChangeLoader extends BaseActivityDataLoader {

	private static final String TAG = UserFriendAddLoader.class.getName();

	public UserFriendChangeLoader(Context activity) {
		super(activity);
	}

	public void run(String aid, int profile_id, String action, int friendTypeId) {
		Intent intent = getIntent();
        // profile_id and friendTypeId take the int overload, and action is form-encoded as text.
        intent.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder()
                .function("common.userFriendChange")
                .method(HttpRequestMethod.GET)
				.addParam("sid", aid)
				.addParam("accountId", profile_id)
				.addParam("action", action)
				.addParam("friendTypeId", friendTypeId)

                .build());

        super.run();
    }

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		int errorCode = 0;
        try {
	        // A null reply leaves errorCode at 0, so the listener gets 0 here, while the other
	        // loaders report 9999 from the parser.
	        if (resultData.getString("HTTP_SERVICE_RESULT") != null) {
	        	String serviceResult = resultData.getString("HTTP_SERVICE_RESULT");
	        	ApiResultParser<Object> parser = new ApiResultParser<Object>(getApplicationContext(), serviceResult);
	        	// Kept so that an unreadable result turns the parser's code into 9999.
	        	parser.getResultObject(Object.class);
	        	errorCode = parser.getErrorCode();
	        }
        }
        catch (Exception e){
            e.printStackTrace();
            // Covers a null resultData, which makes the first getString throw.
            errorCode = 9999;
        }
		Log.i(TAG, "errorCode: " + errorCode);
		((UserFriendChangeResultListener) listener).userFriendChange_onRetriveResult(errorCode);
	}

	@Override
	protected void processError(int errorCode, Bundle resultData) {
	}

	public interface UserFriendChangeResultListener extends IDataResultListener {
		public void userFriendChange_onRetriveResult(int errorCode);
	}
}
