/*
 * Requests the participant list of one chat via externalchat.instances.chatUsersGet and delivers
 * an error code with a list of ChatParticipant to a listener. run sends the session string as sid
 * and the chat id as contextId. processAndReturnDataToUI parses the reply Bundle as a list and
 * reads the error code only when no list came back.
 */
package com.garvovik.vichatter.apifunctions.externalchat.instances;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garvovik.framework.dataservices.BaseActivityDataLoader;
import com.garvovik.framework.dataservices.IDataResultListener;
import com.garvovik.framework.network.HttpRequestMethod;
import com.garvovik.vichatter.apifunctions.ApiParametersBuilder;
import com.garvovik.vichatter.apifunctions.ApiResultParser;
import com.garvovik.vichatter.model.chat.ChatParticipant;

import java.util.ArrayList;
import java.util.List;

public class ChatUsersGetLoader 
	extends BaseActivityDataLoader {
	
	public ChatUsersGetLoader(Context context) {
		super(context);
	}

	public interface ChatUsersGetResultListener extends IDataResultListener {
		
		public void chatUsersGet_onRetriveResult(
				int errorCode,
				List<ChatParticipant> chatUsers);
		
	}

	private final static String TAG = ChatUsersGetLoader.class.getName();

	public void run(String aid, String chatId) {
		Intent req = getIntent();
		
		req.putExtra("EXTRA_HTTP_DATA",
				new ApiParametersBuilder()
						.function("externalchat.instances.chatUsersGet")
						.method(HttpRequestMethod.GET)
						.addParam("sid", aid)
						.addParam("contextId", chatId)
						.build());
		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle bundles) {
		int code = 0;
		// The empty list survives only when an exception is thrown before getResultList returns,
		// so that case yields (9999, empty list).
		List<ChatParticipant> chatUsers = new ArrayList<ChatParticipant>();

		try {
			
			String result = bundles.getString("HTTP_SERVICE_RESULT");
			System.out.println(result);
			
			ApiResultParser<ChatParticipant> parser = 
					new ApiResultParser<ChatParticipant>(getApplicationContext(), result);
			chatUsers = parser.getResultList(ChatParticipant.class);
			// A parsed list keeps code at 0. A null list is passed on as null together with the
			// server's error code, or with 9999 if getErrorCode throws.
			if (chatUsers == null) {
				code = parser.getErrorCode();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			code = 9999;
		}
		
		Log.i(TAG, "errorCode: " + code);
		
		// notify UI the response returned
		((ChatUsersGetResultListener) listener)
				.chatUsersGet_onRetriveResult(code, chatUsers);
	}

	@Override
	protected void processError(int resultCode, Bundle bundles) {
		
	}

}
