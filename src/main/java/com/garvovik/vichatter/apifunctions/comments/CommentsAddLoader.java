/*
 * Adds a comment through the "comments.add" call. run() puts a GET request with sid, id and
 * message on the loader's intent before super.run(), and language goes into the query first. When
 * the reply arrives, processAndReturnDataToUI parses HTTP_SERVICE_RESULT into CommentsAdd and
 * passes an error code and the result to the listener.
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
import com.garvovik.vichatter.model.comments.CommentsAdd;

public class CommentsAddLoader extends BaseActivityDataLoader {

    private static final String TAG = CommentsAddLoader.class.getName();

    public CommentsAddLoader(Context activity) {
        super(activity);
    }

    public void run(String aid, String id, String message) {
        Intent intent = getIntent();
        // The extra is put on the intent before super.run() is called.
        intent.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder()
                .function("comments.add")
                .method(HttpRequestMethod.GET)
                .addParam("sid", aid)
                .addParam("id", id)
                .addParam("message", message)
                .build());

        super.run();
    }

	@Override
	protected void processError(int errorCode, Bundle resultData) {
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		int errorCode = 0;
		CommentsAdd result = null;
		try {		
			String serviceResult = resultData.getString("HTTP_SERVICE_RESULT");
			ApiResultParser<CommentsAdd> parser = new ApiResultParser<CommentsAdd>(getApplicationContext(), serviceResult);
			result = parser.getResultObject(CommentsAdd.class);
				
			// The parser's code is taken only when there is no object, so a reply with code 115
			// and a result reaches the listener as 0 with the object.
			if (result == null) {
				errorCode = parser.getErrorCode();
			}
		}
		catch (Exception e){
			e.printStackTrace();
			// Covers failures outside the parser, such as a null resultData.
			errorCode = 9999;
		}

		Log.i(TAG, "errorCode: " + errorCode);
		((CommentsAddResultListener) listener).commentsAdd_onRetriveResult(errorCode,result);
	}

	/**
	 * The loader's listener must implement this, or the cast in processAndReturnDataToUI throws
	 * ClassCastException.
	 */
	public interface CommentsAddResultListener extends IDataResultListener {
		public void commentsAdd_onRetriveResult(int errorCode, CommentsAdd result);
	}
}
