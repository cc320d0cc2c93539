/*
 * Loads a page of conversation messages for a selected account from the
 * "home.conversationMessagesGet" API function and returns them as a ConversationMessagesList. run
 * packs paging, session and account parameters into the inherited intent and starts the base run.
 * processAndReturnDataToUI parses the string under "HTTP_SERVICE_RESULT" and calls the inherited
 * listener, cast to ConversationMessagesGetResultListener, with an error code and the list.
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
import com.garvovik.vichatter.model.conversations.ConversationMessagesList;
import com.garvovik.vichatter.model.users.UserSession;

public class ConversationMessagesGetLoader extends BaseActivityDataLoader {

	public interface ConversationMessagesGetResultListener extends IDataResultListener {
		void conversationMessagesGet_onRetriveResult(int errorCode, ConversationMessagesList result);
	}

	private static final String TAG = ConversationMessagesGetLoader.class.getName();

	public ConversationMessagesGetLoader(Context translationListActivity) {
		super(translationListActivity);
	}

	/**
	 * startIndex goes out unchanged as "page" and getRows as "itemsOnPage". For example,
	 * run(session, 42L, 3, 20) requests page 3 with 20 items for account 42, together with the
	 * fixed values params "{}" and extended true.
	 */
	public void run(UserSession userSession, Long selectedAccountId, int startIndex, int getRows) {
		Intent serviceIntent = getIntent();

		serviceIntent.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder().function("home.conversationMessagesGet")
				.method(HttpRequestMethod.GET).addParam("itemsOnPage", getRows).addParam("sid", userSession.getAid())
				.addParam("params", "{}").addParam("extended", true).addParam("accountId", selectedAccountId)
				.addParam("page", startIndex).build());

		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		int errorCode = 0;
		ConversationMessagesList result = null;

		try {
			String data = resultData.getString("HTTP_SERVICE_RESULT");
			System.out.println(data);
			ApiResultParser<ConversationMessagesList> parser = new ApiResultParser<ConversationMessagesList>(this.getApplicationContext(), data);
			result = parser.getResultObject(ConversationMessagesList.class);

			// A parsed list keeps errorCode at 0. Only a null list takes the parser's code, and an
			// exception gives 9999.
			if (result == null) {
				errorCode = parser.getErrorCode();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			errorCode = 9999;
		}

		Log.i(TAG, "errorCode: " + errorCode);
		((ConversationMessagesGetResultListener) this.listener).conversationMessagesGet_onRetriveResult(errorCode, result);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {

	}
}
