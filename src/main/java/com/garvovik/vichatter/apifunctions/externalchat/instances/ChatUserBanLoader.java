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

/**
 * Bans a user in a chat through externalchat.instances.chatUserBan and reports the server's
 * error code, or 9999 when handling the reply threw.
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
			
	    	// code is the server's error code, 0 when it answered with no error.
	    	String result = bundles.getString("HTTP_SERVICE_RESULT");
	    	System.out.println(result);
	    	code = new ApiResultParser<Object>(getApplicationContext(), result).getErrorCode();
			
		} catch (Exception e) {
			// An exception, such as a NullPointerException from a null bundles, sets code to 9999.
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
