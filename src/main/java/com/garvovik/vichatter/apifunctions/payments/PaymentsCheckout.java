/*
 * Reports a completed in-app purchase to the "payments.checkout" API function and gives the
 * listener only the resulting error code. run copies the session id and six purchase fields into
 * GET parameters and starts the base loader. processAndReturnDataToUI parses the
 * "HTTP_SERVICE_RESULT" text and forwards the code to a PaymentsCheckoutResultListener.
 */
package com.garvovik.vichatter.apifunctions.payments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garvovik.framework.dataservices.BaseActivityDataLoader;
import com.garvovik.framework.dataservices.IDataResultListener;
import com.garvovik.framework.network.HttpRequestMethod;
import com.garvovik.vichatter.apifunctions.ApiParametersBuilder;
import com.garvovik.vichatter.apifunctions.ApiResultParser;

public class PaymentsCheckout extends BaseActivityDataLoader{
	private static final String TAG = PaymentsCheckout.class.getName();	
	
	public PaymentsCheckout(Context activity) {
		super(activity);
	}

	/**
	 * All purchase values arrive as strings and are passed through unchanged; aid becomes "sid".
	 */
	public void run(String aid, String orderId, String packageName, String productId, String purchaseTime, String purchaseState, String purchaseToken) {
		Intent intent = getIntent();
		intent.putExtra("EXTRA_HTTP_DATA", 
				new ApiParametersBuilder()
			.function("payments.checkout")
			.method(HttpRequestMethod.GET)
			.addParam("sid", aid)
			.addParam("orderId", orderId)
			.addParam("packageName", packageName)
			.addParam("productId", productId)
			.addParam("purchaseTime", purchaseTime)
			.addParam("purchaseState", purchaseState)
			.addParam("purchaseToken", purchaseToken)
			.build());
		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		// Stays 0 unless the parser reports a code, and becomes 9999 if reading or parsing throws.
		int errorCode = 0;
		try{
			String apiResult = resultData.getString("HTTP_SERVICE_RESULT");
			
			ApiResultParser<Object> responseParser = 
					new ApiResultParser<Object>(getApplicationContext(), apiResult);
			// The parsed object is not kept; nothing from it reaches the listener.
			responseParser.getResultObject(Object.class);
			// Unlike the loaders that return an object, this reads the error code whether or not
			// the parse succeeded.
			errorCode = responseParser.getErrorCode();
		}catch(Exception e){
			e.printStackTrace();
			errorCode = 9999;
		}
		// The listener cast that follows sits outside the try. A listener that does not implement
		// PaymentsCheckoutResultListener therefore throws instead of being given 9999.
		Log.i(TAG, "errorCode: " + errorCode);
		((PaymentsCheckoutResultListener) listener).paymentsCheckout_onRetriveResult(errorCode);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {
	}
	
	public interface PaymentsCheckoutResultListener extends IDataResultListener{
		void paymentsCheckout_onRetriveResult(int errorCode);
	}
}
