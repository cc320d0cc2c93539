/*
 * Buys an account period through shop.buyAccount and passes the parsed ShopBuyAccount to
 * ShopBuyAccountResultListener. run() builds GET parameters from the session id, a duration and a
 * user id, stores them in the intent, and starts the base loader. processAndReturnDataToUI then
 * parses the service reply and reports either the purchase result or an error code.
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
import com.garvovik.vichatter.model.shop.accounts.ShopBuyAccount;

public class ShopBuyAccountLoader extends BaseActivityDataLoader {

	private final static String TAG = ShopBuyAccountLoader.class.getName();
	
	public ShopBuyAccountLoader(Context activity) {
		super(activity);
	}
	
	public void run(String aid, Integer duration, Long userId){
		Intent i = getIntent();
		// Calling duration.intValue() means a null duration throws NullPointerException before the
		// request is stored, so callers must always pass one. The duration is sent as a plain int.
		i.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder().function("shop.buyAccount").method(HttpRequestMethod.GET).addParam("sid", aid).addParam("duration", duration.intValue()).addParam("userId", userId).build());
		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		// A parsed ShopBuyAccount leaves the code at 0. A null parse takes the parser's code, and
		// any exception sets 9999 with a null object.
		int errorCode = 0;
		ShopBuyAccount shopBuyAccount = null;
		try {
			String data = resultData.getString("HTTP_SERVICE_RESULT");
			ApiResultParser<ShopBuyAccount> rp = new ApiResultParser<ShopBuyAccount>(getApplicationContext(),  data);
			shopBuyAccount = rp.getResultObject(ShopBuyAccount.class);
			if (shopBuyAccount == null) {
				errorCode = rp.getErrorCode();
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			errorCode = 9999;			
		}		
		// The listener must implement ShopBuyAccountResultListener; the cast below is outside the
		// try.
		Log.i(TAG, "errorCode: "+ errorCode);
		((ShopBuyAccountResultListener) listener).shopBuyAccount_onRetriveResult(errorCode, shopBuyAccount);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {
	}

	public interface ShopBuyAccountResultListener extends IDataResultListener {
		public void shopBuyAccount_onRetriveResult(int errorCode, ShopBuyAccount shopBuyAccount);
	}
}
