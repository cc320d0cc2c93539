/*
 * Sends the "common.ping" call with only sid and language, then reports just an error code to
 * PingResultListener. The parsed result is discarded. Unlike the loaders that return objects, the
 * parser's code is passed on as it is, so 115 reaches the listener as 115.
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

public class Ping extends BaseActivityDataLoader {

	private static final String TAG = UserFriendAcceptLoader.class.getName();

	public Ping(Context activity) {
		super(activity);
	}

	public void run(String aid) {
		Intent intent = getIntent();
        // The intent extra is set before super.run() is called.
        intent.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder()
                .function("common.ping")
                .method(HttpRequestMethod.GET)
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
            // The call is kept for its effect on the code: a result that cannot be read sets the
            // parser's errorCode to 9999.
            parser.getResultObject(Object.class);
            errorCode = parser.getErrorCode();

        }
        catch (Exception e){
            e.printStackTrace();
            // If resultData is null, getString throws, and 9999 is reported.
            errorCode = 9999;
        }
		Log.i(TAG, "errorCode: " + errorCode);
		((PingResultListener) listener).ping_onRetriveResult(errorCode);
	}

	@Override
	protected void processError(int errorCode, Bundle resultData) {
	}

	public interface PingResultListener extends IDataResultListener {
		public void ping_onRetriveResult(int errorCode);
	}
}
