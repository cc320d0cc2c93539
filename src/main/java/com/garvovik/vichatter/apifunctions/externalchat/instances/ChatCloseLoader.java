/*
 * run packs the session string as sid and the chat's id as contextId into the EXTRA_HTTP_DATA
 * extra of the loader's intent, then starts the base run. The overridden processAndReturnDataToUI
 * turns the reply Bundle into one error code for a ChatCloseResultListener.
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

/**
 * Sends externalchat.instances.chatClose for one chat and reports the server's
 * error code, or 9999 when handling the reply threw.
 */
public class ChatCloseLoader 
	extends BaseActivityDataLoader {
	
	public ChatCloseLoader(Context context) {
		super(context);
	}

	public interface ChatCloseResultListener extends IDataResultListener {
		
		public void chatClose_onRetriveResult(int errorCode);
		
	}

	private final static String TAG = ChatCloseLoader.class.getName();
	
	/**
	 * The translationId argument is what goes to the server as contextId.
	 */
	public void run(String aid, String translationId) {
		Intent req = getIntent();
		
		req.putExtra("EXTRA_HTTP_DATA",
				new ApiParametersBuilder()
						.function("externalchat.instances.chatClose")
						.method(HttpRequestMethod.GET)
						.addParam("sid", aid)
						.addParam("contextId", translationId)
						.build());
		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle bundles) {
		int code = 0;

		try {
			
	    	// code is the server's error code, 0 when it answered with no error.
	    	String result = bundles.getString("HTTP_SERVICE_RESULT");
	    	// The raw reply is printed to standard output before parsing, and a missing reply
	    	// prints null.
	    	System.out.println(result);
	    	// No result object is requested here, and the parser is built only to read its error
	    	// code.
	    	code = new ApiResultParser<Object>(getApplicationContext(), result).getErrorCode();
	    	
		} catch (Exception e) {
			e.printStackTrace();
			// An exception here, including one from a null bundles, still notifies the listener,
			// with 9999.
			code = 9999;
		}
		
		Log.i(TAG, "errorCode: " + code);
		
		// notify UI the response returned
		((ChatCloseResultListener) listener)
				.chatClose_onRetriveResult(code);
	}

	@Override
	protected void processError(int resultCode, Bundle bundles) {
		
	}

}
