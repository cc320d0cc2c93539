/*
 * Sends a friend request through the "common.userFriendAdd" call with userId and sid. It reports
 * only the parser's error code to UserFriendResultListener, and the parsed result is discarded.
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

public class UserFriendAddLoader extends BaseActivityDataLoader {

	private static final String TAG = UserFriendAddLoader.class.getName();

	public UserFriendAddLoader(Context activity) {
		super(activity);
	}

	public void run(String aid, String userId) {
		Intent intent = getIntent();
        // userId is added before sid, but language still comes first because the first addParam
        // inserts it, so the query reads language, userId, sid.
        intent.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder()
                .function("common.userFriendAdd")
                .method(HttpRequestMethod.GET)
				.addParam("userId", userId)
				.addParam("sid", aid)
                .build());

        super.run();
    }

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		int errorCode = 0;
        try {
            String serviceResult = resultData.getString("HTTP_SERVICE_RESULT");
            ApiResultParser<Object> parser = new ApiResultParser<Object>(getApplicationContext(), serviceResult);
            // The call is kept because an unreadable result sets the parser's code to 9999.
            parser.getResultObject(Object.class);
            errorCode = parser.getErrorCode();

        }
        catch (Exception e){
            e.printStackTrace();
            // A null resultData makes getString throw, so 9999 is reported.
            errorCode = 9999;
        }
		Log.i(TAG, "errorCode: " + errorCode);
		((UserFriendResultListener) listener).userFriend_onRetriveResult(errorCode);
	}

	@Override
	protected void processError(int errorCode, Bundle resultData) {
	}

	public interface UserFriendResultListener extends IDataResultListener {
		public void userFriend_onRetriveResult(int errorCode);
	}
}
