/*
 * Fetches cities from the "geo.citiesGet" API function and passes the parsed City array to a
 * listener. run writes the country id, search text and a default flag into the inherited intent,
 * then calls the base run. processAndReturnDataToUI reads the response string from the result
 * bundle, parses it and calls geoCityGet_onRetriveResult on the inherited listener, which must
 * implement GeoCityListener.
 */
package com.garvovik.vichatter.apifunctions.geo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garvovik.framework.dataservices.BaseActivityDataLoader;
import com.garvovik.framework.dataservices.IDataResultListener;
import com.garvovik.framework.network.HttpRequestMethod;
import com.garvovik.vichatter.apifunctions.ApiParametersBuilder;
import com.garvovik.vichatter.apifunctions.ApiResultParser;
import com.garvovik.vichatter.model.geo.City;

public class GeoCityLoader extends BaseActivityDataLoader {

	public interface GeoCityListener extends IDataResultListener {
		void geoCityGet_onRetriveResult(int errorCode, City[] result);
	}

	public GeoCityLoader(Context activity) {
		super(activity);
	}

	
	/**
	 * serviceCityFirst is unboxed, so passing null throws NullPointerException before the request
	 * is built.
	 */
	public void run(Long countryId, String searchString, Boolean serviceCityFirst) {

		Intent serviceIntent = getIntent();

		serviceIntent.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder()
				.function("geo.citiesGet")
				.method(HttpRequestMethod.GET)
				.addParam("country", countryId)
				.addParam("str", searchString)
				.addParam("default", serviceCityFirst.booleanValue())
				.build());

		super.run();

	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		int errorCode = 0;
		City[] result = null;
		
		try {
			String data = resultData.getString("HTTP_SERVICE_RESULT");
			System.out.println(data);
			ApiResultParser<City[]> parser = new ApiResultParser<City[]>(this.getApplicationContext(), data);
			result = parser.getResultObject(City[].class);

			// errorCode stays 0 for a non-null result; only a null result takes the parser's error
			// code.
			if(result == null) {
				errorCode = parser.getErrorCode();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			errorCode = 9999;
		}
		
		((GeoCityListener) this.listener).geoCityGet_onRetriveResult(errorCode, result);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {
		
	}

}
