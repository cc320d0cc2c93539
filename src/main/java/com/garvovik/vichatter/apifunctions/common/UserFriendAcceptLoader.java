/*
 * Accepts a friend request through the "common.userFriendAccept" call, sending the user id under
 * the name "params". The reply's result is parsed and thrown away. Only the parser's final error
 * code, including 115 or 9999, goes to UserFriendAcceptResultListener.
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

public class UserFriendAcceptLoader extends BaseActivityDataLoader {

	private static final String TAG = UserFriendAcceptLoader.class.getName();

	public UserFriendAcceptLoader(Context activity) {
		super(activity);
	}

	public void run(String aid, Long userId) {
		Intent intent = getIntent();
        // userId uses the Long overload, which unboxes it, so a null id throws before the extra is
        // set.
        intent.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder()
                .function("common.userFriendAccept")
                .method(HttpRequestMethod.GET)
				.addParam("sid", aid)
				.addParam("params", userId)
                .build());

        super.run();
    }

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		int errorCode = 0;
        try {
            String serviceResult = resultData.getString("HTTP_SERVICE_RESULT");
            ApiResultParser<Object> parser = new ApiResultParser<Object>(getApplicationContext(), serviceResult);
            // Kept for its effect on the code: an unreadable result turns the parser's code into
            // 9999.
            parser.getResultObject(Object.class);
            errorCode = parser.getErrorCode();

        }
        catch (Exception e){
            e.printStackTrace();
            // Covers a null resultData, which makes getString throw.
            errorCode = 9999;
        }
		Log.i(TAG, "errorCode: " + errorCode);
		((UserFriendAcceptResultListener) listener).userFriendAccept_onRetriveResult(errorCode);
	}

	@Override
	protected void processError(int errorCode, Bundle resultData) {
	}

	public interface UserFriendAcceptResultListener extends IDataResultListener {
		public void userFriendAccept_onRetriveResult(int errorCode);
	}
}
