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
 * Posts a text message to a chat through externalchat.instances.chatMessageAdd and reports the server's
 * error code, or 9999 when handling the reply threw.
 */
public class ChatMessageAddLoader 
	extends BaseActivityDataLoader {
	
	public ChatMessageAddLoader(Context context) {
		super(context);
	}
	
	public interface ChatMessageAddResultListener extends IDataResultListener {
		
		public void chatMessageAdd_onRetriveResult(int errorCode);
		
	}
	
	private final static String TAG = ChatMessageAddLoader.class.getName();

	/**
	 * translationId is sent as "contextId", and "type" is always "common"; no other message type
	 * can be sent through this loader.
	 */
	public void run(String aid, String translationId, String text) {
		Intent req = getIntent();
		
		req.putExtra("EXTRA_HTTP_DATA",
				new ApiParametersBuilder()
						.function("externalchat.instances.chatMessageAdd")
						.method(HttpRequestMethod.GET)
						.addParam("sid", aid)
						.addParam("contextId", translationId)
						.addParam("type", "common")
						.addParam("text", text)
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
		
		// The listener must implement ChatMessageAddResultListener, or the cast below throws
		// ClassCastException.
		Log.i(TAG, "errorCode: " + code);
		
		// notify UI the response returned
		((ChatMessageAddResultListener) listener)
				.chatMessageAdd_onRetriveResult(code);
	}

	@Override
	protected void processError(int resultCode, Bundle bundles) {
		
	}

}
