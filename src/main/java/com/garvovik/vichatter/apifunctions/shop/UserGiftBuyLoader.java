/*
 * Buys a gift for another user through common.userGiftbuy and reports only an error code to
 * UserGiftBuyResultListener. run() stores the recipient, the session id and the gift id as GET
 * parameters in the intent, then starts the base loader. processAndReturnDataToUI parses the reply
 * but discards any result object and passes just the code.
 */
package com.garvovik.vichatter.apifunctions.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garvovik.framework.dataservices.BaseActivityDataLoader;
import com.garvovik.framework.dataservices.IDataResultListener;
import com.garvovik.framework.network.HttpRequestMethod;
import com.garvovik.vichatter.apifunctions.ApiParametersBuilder;
import com.garvovik.vichatter.apifunctions.ApiResultParser;

public class UserGiftBuyLoader extends BaseActivityDataLoader {

	private final static String TAG = UserGiftBuyLoader.class.getName();
	
	public UserGiftBuyLoader(Context activity) {
		super(activity);
	}
	
	public void run(String aid, String recipientId, Long giftId){
		Intent i = getIntent();
		// The recipient id is passed as a String under the userId parameter, while the gift id is
		// a Long.
		i.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder().function("common.userGiftbuy").method(HttpRequestMethod.GET)
				.addParam("userId", recipientId).addParam("sid", aid).addParam("giftId", giftId).build());
		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		int errorCode = 0;
		try {
			String data = resultData.getString("HTTP_SERVICE_RESULT");
			ApiResultParser<Object> rp = new ApiResultParser<Object>(getApplicationContext(),  data);
			rp.getResultObject(Object.class);
			// Unlike a null check on the result, the parser's error code is always taken here
			// after parsing. The callback therefore relies entirely on that code, with 9999
			// reserved for exceptions.
			errorCode = rp.getErrorCode();

		} catch (Exception e) {
			e.printStackTrace();
			errorCode = 9999;			
		}		
		// The listener must implement UserGiftBuyResultListener, whose callback takes only the
		// error code.
		Log.i(TAG, "errorCode: "+ errorCode);
		((UserGiftBuyResultListener) listener).userGiftBuy_onRetriveResult(errorCode);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {
	}

	public interface UserGiftBuyResultListener extends IDataResultListener {
		public void userGiftBuy_onRetriveResult(int errorCode);
	}
}
