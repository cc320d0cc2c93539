/*
 * Requests shop.abilities for an account and hands the parsed ShopAbilities to
 * ShopAbilitiesResultListener. run() sends the session id and account id as GET parameters through
 * the intent, then starts the base loader. When the reply arrives in processAndReturnDataToUI, it
 * is parsed into the abilities object or reduced to an error code for the callback.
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
import com.garvovik.vichatter.model.shop.abilities.ShopAbilities;

public class ShopAbilitiesLoader extends BaseActivityDataLoader {

	private final static String TAG = ShopAbilitiesLoader.class.getName();
	
	public ShopAbilitiesLoader(Context activity) {
		super(activity);
	}
	
	public void run(String aid, Long accountId){
		Intent i = getIntent();
		// The accountId parameter is sent under that name, alongside sid, in a GET request.
		i.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder().function("shop.abilities").method(HttpRequestMethod.GET).addParam("sid", aid).addParam("accountId", accountId).build());
		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		// The code is 0 only when ShopAbilities parses to a non-null object. Otherwise it is the
		// parser's error code, or 9999 after any exception.
		int errorCode = 0;
		ShopAbilities shopAbilities = null;
		try {
			String data = resultData.getString("HTTP_SERVICE_RESULT");
			ApiResultParser<ShopAbilities> rp = new ApiResultParser<ShopAbilities>(getApplicationContext(),  data);
			shopAbilities = rp.getResultObject(ShopAbilities.class);
			if (shopAbilities == null) {
				errorCode = rp.getErrorCode();
			}

		} catch (Exception e) {
			e.printStackTrace();
			errorCode = 9999;			
		}		
		// The listener must implement ShopAbilitiesResultListener; the cast sits outside the try.
		Log.i(TAG, "errorCode: "+ errorCode);
		((ShopAbilitiesResultListener) listener).shopAbilities_onRetriveResult(errorCode, shopAbilities);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {
	}

	public interface ShopAbilitiesResultListener extends IDataResultListener {
		public void shopAbilities_onRetriveResult(int errorCode, ShopAbilities shopAbilities);
	}
}
