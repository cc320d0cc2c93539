/*
 * Fetches the shop.gifts list for a session and reports it as an array of GiftCategory to
 * GiftsResultListener. run() stores a GET request carrying the session id in the intent and starts
 * the base loader. processAndReturnDataToUI later parses the reply string, taken from the result
 * bundle, into the array or an error code.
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
import com.garvovik.vichatter.model.gifts.GiftCategory;

public class GiftsLoader extends BaseActivityDataLoader {

	private final static String TAG = GiftsLoader.class.getName();
	
	public GiftsLoader(Context activity) {
		super(activity);
	}
	
	public void run(String aid){
		Intent i = getIntent();
		i.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder().function("shop.gifts").method(HttpRequestMethod.GET).addParam("sid", aid).addParam("sid", aid).build());
		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		// The code stays 0 when an array is parsed, even an empty one, because only null counts as
		// failure. A null parse copies the parser's code, and exceptions give 9999.
		int errorCode = 0;
		GiftCategory[] gifts = null;
		try {
			String data = resultData.getString("HTTP_SERVICE_RESULT");
			System.out.println(data);
			ApiResultParser<GiftCategory[]> rp = new ApiResultParser<GiftCategory[]>(getApplicationContext(),  data);
			// Passing the array class makes the parser build a GiftCategory[] directly from the
			// result.
			gifts = rp.getResultObject(GiftCategory[].class);			
			if (gifts == null) {
				errorCode = rp.getErrorCode();
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			errorCode = 9999;			
		}		
		// The listener must implement GiftsResultListener. The cast is outside the try, so a wrong
		// type is not converted to 9999.
		Log.i(TAG, "errorCode: "+ errorCode);
		((GiftsResultListener) listener).gifts_onRetriveResult(errorCode, gifts);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {
	}

	public interface GiftsResultListener extends IDataResultListener {
		public void gifts_onRetriveResult(int errorCode, GiftCategory[] gifts);
	}
}
