/*
 * Requests shop.accounts and reports the parsed ShopAccounts to ShopAccountsResultListener. run()
 * puts a GET request with the session id and profile id into the intent before starting the base
 * loader. processAndReturnDataToUI wraps the raw reply in an envelope before parsing it, then
 * calls the listener with the object or an error code.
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
import com.garvovik.vichatter.model.shop.accounts.ShopAccounts;

public class ShopAccountsLoader extends BaseActivityDataLoader {

	private final static String TAG = ShopAccountsLoader.class.getName();
	
	public ShopAccountsLoader(Context activity) {
		super(activity);
	}
	
	public void run(String aid, Long profileId){
		Intent i = getIntent();
		// The profile id is sent under the parameter name params, not profileId.
		i.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder().function("shop.accounts").method(HttpRequestMethod.GET).addParam("sid", aid).addParam("params", profileId).build());
		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		int errorCode = 0;
		ShopAccounts shopAccounts = null;
		try {
			String data = resultData.getString("HTTP_SERVICE_RESULT");
			// The raw reply is wrapped in an object under a result key before parsing. For
			// example, a reply [1,2] becomes {"result":[1,2]}. A missing reply becomes
			// {"result":null}, because string concatenation turns null into the text null.
			data="{\"result\":"+data+"}";
			ApiResultParser<ShopAccounts> rp = new ApiResultParser<ShopAccounts>(getApplicationContext(),  data);
			shopAccounts = rp.getResultObject(ShopAccounts.class);
			if (shopAccounts == null) {
				errorCode = rp.getErrorCode();
			}

		} catch (Exception e) {
			e.printStackTrace();
			errorCode = 9999;			
		}		
		// The listener must implement ShopAccountsResultListener. A failed parse arrives as the
		// parser's code, or as 9999, with a null object.
		Log.i(TAG, "errorCode: "+ errorCode);
		((ShopAccountsResultListener) listener).shopAccounts_onRetriveResult(errorCode, shopAccounts);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {
	}

	public interface ShopAccountsResultListener extends IDataResultListener {
		public void shopAccounts_onRetriveResult(int errorCode, ShopAccounts shopAccounts);
	}
}
