/*
 * Requests a page of the user's friend list through the "common.userFriendsGet" call. run() puts a
 * GET request with sid, type, page, items per page and account id on the intent, then calls
 * super.run(). processAndReturnDataToUI prints the raw reply, parses it into FriendsList and
 * passes an error code and the list to FriendsGetResultListener.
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
import com.garvovik.vichatter.model.friends.FriendsList;

public class FriendsGetLoader extends BaseActivityDataLoader {

	private static final String TAG = FriendsGetLoader.class.getName();

	public FriendsGetLoader(Context activity) {
		super(activity);
	}

	public void run(String aid, long id, int type, int pages, int itemsOnPage) {
		Intent intent = getIntent();
        // The long id is boxed to Long because int cannot take it, so the accountId pair comes
        // from the Long overload; the query order is language, sid, type, page, itemsOnPage,
        // accountId.
        intent.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder()
                .function("common.userFriendsGet")
                .method(HttpRequestMethod.GET)
				.addParam("sid", aid)
				.addParam("type", type)
				.addParam("page", pages)
				.addParam("itemsOnPage", itemsOnPage)
				.addParam("accountId", id)
                .build());

        super.run();
    }

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {

		int errorCode = 0;
		FriendsList result = null;
		try {
			String serviceResult = resultData.getString("HTTP_SERVICE_RESULT");
			// Writes the raw reply to standard output before it is parsed, even when it is null.
			System.out.println(serviceResult);
			ApiResultParser<FriendsList> parser = new ApiResultParser<FriendsList>(getApplicationContext(), serviceResult);
			result = parser.getResultObject(FriendsList.class);
			// Only a null object takes the parser's code, so a result sent with code 115 reaches
			// the listener as 0.
			if (result == null) {
				errorCode = parser.getErrorCode();
			}
		}
		catch (Exception e){
			e.printStackTrace();
			errorCode = 9999;
		}
		Log.i(TAG, "errorCode: " + errorCode);
		((FriendsGetResultListener) listener).friendsGet_onRetriveResult(errorCode,result);
	}

	@Override
	protected void processError(int errorCode, Bundle resultData) {
	}

	public interface FriendsGetResultListener extends IDataResultListener {
		public void friendsGet_onRetriveResult(int errorCode, FriendsList result);
	}
}
