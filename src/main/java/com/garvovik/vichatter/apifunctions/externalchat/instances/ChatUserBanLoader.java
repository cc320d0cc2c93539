package com.garvovik.vichatter.apifunctions.externalchat.instances;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garvovik.framework.dataservices.BaseActivityDataLoader;
import com.garvovik.framework.dataservices.IDataResultListener;
import com.garvovik.framework.network.HttpRequestMethod;
import com.garvovik.vichatter.apifunctions.ApiParametersBuilder;

/**
 * Bans a user in a chat through externalchat.instances.chatUserBan and reports only whether
 * handling the reply threw.
 */
public class ChatUserBanLoader extends BaseActivityDataLoader {
	
	public ChatUserBanLoader(Context context) {
		super(context);
	}
	
	public interface ChatUserBanResultListener extends IDataResultListener {
		
		public void chatUserBan_onRetriveResult(int errorCode);
		
	}

	private final static String TAG = ChatUserBanLoader.class.getName();

	/**
	 * chatId is sent as "contextId" and the user id under the generic "params" key, not "userId".
	 */
	public void run(String aid, String chatId, Long userId) {
		Intent req = getIntent();
		
		req.putExtra("EXTRA_HTTP_DATA",
				new ApiParametersBuilder()
						.function("externalchat.instances.chatUserBan")
						.method(HttpRequestMethod.GET)
						.addParam("sid", aid)
						.addParam("contextId", chatId)
						.addParam("params", userId)
						.build());
		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle bundles) {
		int code = 0;

		try {
			
	    	// The reply is printed but not parsed, so code stays 0 whatever the server returns.
	    	String result = bundles.getString("HTTP_SERVICE_RESULT");
	    	System.out.println(result);
			
		} catch (Exception e) {
			// Only an exception, such as a NullPointerException from a null bundles, sets code to
			// 9999.
			e.printStackTrace();
			code = 9999;
		}
		
		// The listener must implement ChatUserBanResultListener, or the cast below throws
		// ClassCastException.
		Log.i(TAG, "errorCode: " + code);
		
		// notify UI the response returned
		((ChatUserBanResultListener) listener)
				.chatUserBan_onRetriveResult(code);
	}

	@Override
	protected void processError(int resultCode, Bundle bundles) {
		
	}

}
