/*
 * Asks the "home.conversationDelete" API function to delete a conversation and reports only an
 * error code. run sends the session's aid as "sid" and the chosen account id as "userId", then
 * calls the base run. processAndReturnDataToUI parses the bundled response and forwards the code
 * to the inherited listener, cast to ConversationDeleteResultListener.
 */
package com.garvovik.vichatter.apifunctions.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garvovik.framework.dataservices.BaseActivityDataLoader;
import com.garvovik.framework.dataservices.IDataResultListener;
import com.garvovik.framework.network.HttpRequestMethod;
import com.garvovik.vichatter.apifunctions.ApiParametersBuilder;
import com.garvovik.vichatter.apifunctions.ApiResultParser;
import com.garvovik.vichatter.model.users.UserSession;

public class ConversationDeleteLoader extends BaseActivityDataLoader {

	public interface ConversationDeleteResultListener extends IDataResultListener {

		void conversationDelete_onRetriveResult(int errorCode);
	}

	private static final String TAG = ConversationDeleteLoader.class.getName();

	public ConversationDeleteLoader(Context translationListActivity) {
		super(translationListActivity);
	}

	/**
	 * userSession must not be null, since its getAid is called while the parameters are built.
	 */
	public void run(UserSession userSession, Long selectedAccountId) {
		Intent serviceIntent = getIntent();

		serviceIntent.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder().function("home.conversationDelete").method(HttpRequestMethod.GET)
				.addParam("sid", userSession.getAid()).addParam("userId", selectedAccountId).build());

		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		int errorCode = 0;
		
		// errorCode is the server's error code: 0 on success, 9999 when the response cannot be
		// read.
		try {
			String data = resultData.getString("HTTP_SERVICE_RESULT");
			System.out.println(data);
			ApiResultParser<Object> parser = new ApiResultParser<Object>(getApplicationContext(), data);
			// The parsed object is discarded. Unlike the list loaders, errorCode is taken from the
			// parser after every parse that does not throw, not only when the result is null.
			parser.getResultObject(Object.class);
			errorCode = parser.getErrorCode();

		} catch (Exception ex) {
			ex.printStackTrace();
			errorCode = 9999;
		}

		Log.i(TAG, "errorCode: " + errorCode);
		((ConversationDeleteResultListener) this.listener).conversationDelete_onRetriveResult(errorCode);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {

	}
}
