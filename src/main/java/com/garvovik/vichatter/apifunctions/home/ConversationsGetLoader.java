/*
 * Loads one page of conversations from the "home.conversationsGet" API function as a
 * ConversationsList. run adds page, itemsOnPage and sid to the inherited intent and calls the base
 * run. processAndReturnDataToUI parses the bundled response and reports through the inherited
 * listener. That listener is cast to ConversationsGetResultListener outside the try, so a listener
 * of another type throws ClassCastException instead of producing 9999.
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
import com.garvovik.vichatter.model.conversations.ConversationsList;
import com.garvovik.vichatter.model.users.UserSession;

public class ConversationsGetLoader extends BaseActivityDataLoader {

	public interface ConversationsGetResultListener extends IDataResultListener {
		void conversationsGet_onRetriveResult(int errorCode, ConversationsList result);
	}

	private static final String TAG = ConversationsGetLoader.class.getName();

	public ConversationsGetLoader(Context translationListActivity) {
		super(translationListActivity);
	}

	/**
	 * Both numbers are sent as given, with no offset conversion: run(session, 0, 25) sends page 0
	 * and itemsOnPage 25. userSession must be non-null because getAid is called on it.
	 */
	public void run(UserSession userSession, int startIndex, int getRows) {
		Intent serviceIntent = getIntent();

		serviceIntent.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder()
				.function("home.conversationsGet")
				.method(HttpRequestMethod.GET)
				.addParam("page", startIndex)
				.addParam("itemsOnPage", getRows)
				.addParam("sid", userSession.getAid())
				.build());

		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		int errorCode = 0;
		ConversationsList result = null;

		try {
			String data = resultData.getString("HTTP_SERVICE_RESULT");
			System.out.println(data);
			ApiResultParser<ConversationsList> parser = new ApiResultParser<ConversationsList>(this.getApplicationContext(), data);
			result = parser.getResultObject(ConversationsList.class);

			if (result == null) {
				errorCode = parser.getErrorCode();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure while reading or parsing reports 9999 with a null list.
			errorCode = 9999;
		}

		Log.i(TAG, "errorCode: " + errorCode);
		((ConversationsGetResultListener) this.listener).conversationsGet_onRetriveResult(errorCode, result);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {

	}
}
