/*
 * Asks the "payments.googlePlay.pay" API function to process a Google Play purchase token and
 * returns either a parsed PaymentsGooglePlayPay or an error code. run puts the session id, package
 * name, product id and token into GET parameters and starts the base loader.
 * processAndReturnDataToUI reads the "HTTP_SERVICE_RESULT" text, tries a typed parse, and falls
 * back to the parser's error code when that parse yields null.
 */
package com.garvovik.vichatter.apifunctions.payments.googleplay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garvovik.framework.dataservices.BaseActivityDataLoader;
import com.garvovik.framework.dataservices.IDataResultListener;
import com.garvovik.framework.network.HttpRequestMethod;
import com.garvovik.vichatter.apifunctions.ApiParametersBuilder;
import com.garvovik.vichatter.apifunctions.ApiResultParser;
import com.garvovik.vichatter.model.payments.googleplay.PaymentsGooglePlayPay;

public class PaymentsGooglePlayPayLoader extends BaseActivityDataLoader{
	private static final String TAG = PaymentsGooglePlayPayLoader.class.getName();	
	
	public PaymentsGooglePlayPayLoader(Context activity) {
		super(activity);
	}

	/**
	 * aid is sent as "sid", and the purchase token goes under "token".
	 */
	public void run(String aid, String packageName, String productId, String token) {
		Intent intent = getIntent();
		intent.putExtra("EXTRA_HTTP_DATA", 
				new ApiParametersBuilder()
			.function("payments.googlePlay.pay")
			.method(HttpRequestMethod.GET)
			.addParam("sid", aid)
			.addParam("packageName", packageName)
			.addParam("productId", productId)
			.addParam("token", token)
			.build());
		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		// The listener receives one of three outcomes: a result with code 0, no result with the
		// server's code, or no result with 9999 after any exception, for example a null
		// resultData.
		int errorCode = 0;
		PaymentsGooglePlayPay result = null;
		try{
			String apiResult = resultData.getString("HTTP_SERVICE_RESULT");
			
			ApiResultParser<PaymentsGooglePlayPay> responseParser = 
					new ApiResultParser<PaymentsGooglePlayPay>(getApplicationContext(), apiResult);
			result = responseParser.getResultObject(PaymentsGooglePlayPay.class);
			// The same parser supplies the error code, rather than a second parser built from the
			// raw text.
			if ( result == null ){
				errorCode = responseParser.getErrorCode();
			}
		}catch(Exception e){
			e.printStackTrace();
			errorCode = 9999;
		}
		// The listener cast below is outside the try, so a listener lacking
		// PaymentsGooglePlayPayResultListener throws rather than receiving a code.
		Log.i(TAG, "errorCode: " + errorCode);
		((PaymentsGooglePlayPayResultListener) listener).paymentsGooglePlayPay_onRetriveResult(errorCode, result);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {
	}
	
	public interface PaymentsGooglePlayPayResultListener extends IDataResultListener{
		void paymentsGooglePlayPay_onRetriveResult(int errorCode, PaymentsGooglePlayPay result);
	}
}
