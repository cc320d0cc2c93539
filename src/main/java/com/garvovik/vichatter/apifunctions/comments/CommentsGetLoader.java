/*
 * Fetches a page of comments through the "comments.get" call. run() puts a GET request carrying
 * sid, id and page on the loader's intent and then calls super.run(). When the reply arrives,
 * processAndReturnDataToUI parses HTTP_SERVICE_RESULT into CommentsGet and reports an error code
 * and the object through CommentsGetResultListener.
 */
package com.garvovik.vichatter.apifunctions.comments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garvovik.framework.dataservices.BaseActivityDataLoader;
import com.garvovik.framework.dataservices.IDataResultListener;
import com.garvovik.framework.network.HttpRequestMethod;
import com.garvovik.vichatter.apifunctions.ApiParametersBuilder;
import com.garvovik.vichatter.apifunctions.ApiResultParser;
import com.garvovik.vichatter.model.comments.CommentsGet;

public class CommentsGetLoader extends BaseActivityDataLoader {

	private static final String TAG = CommentsGetLoader.class.getName();

	public CommentsGetLoader(Context activity) {
		super(activity);
	}

	public void run(String aid, String id, Integer page) {
		Intent intent = getIntent();
        // The Integer page is unboxed to the int overload of addParam, so a null page throws here
        // before any request data is stored.
        intent.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder()
                .function("comments.get")
                .method(HttpRequestMethod.GET)
                .addParam("sid", aid)
                .addParam("id", id)
				.addParam("page", page)
                .build());

        super.run();
    }

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		int errorCode = 0;
		CommentsGet result = null;
		try {
			String serviceResult = resultData.getString("HTTP_SERVICE_RESULT");
			ApiResultParser<CommentsGet> parser = new ApiResultParser<CommentsGet>(getApplicationContext(), serviceResult);
			result = parser.getResultObject(CommentsGet.class);
			// A parsed object keeps errorCode at 0 even when the reply carried 115; only a null
			// result takes the parser's code.
			if (result == null) {
				errorCode = parser.getErrorCode();
			}		
		}
		catch (Exception e){
			e.printStackTrace();
			// If resultData is null, getString throws, and the listener gets 9999 with a null
			// result.
			errorCode = 9999;
		}
		Log.i(TAG, "errorCode: " + errorCode);
		((CommentsGetResultListener) listener).commentsGet_onRetriveResult(errorCode,result);
	}

	@Override
	protected void processError(int errorCode, Bundle resultData) {
	}

	public interface CommentsGetResultListener extends IDataResultListener {
		public void commentsGet_onRetriveResult(int errorCode, CommentsGet result);
	}
}
