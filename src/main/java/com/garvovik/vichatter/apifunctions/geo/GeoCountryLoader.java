/*
 * Fetches countries from the "geo.countriesGet" API function and passes the parsed Country array
 * to a listener. run writes the search text and a default flag into the inherited intent and calls
 * the base run. processAndReturnDataToUI parses the string stored under "HTTP_SERVICE_RESULT" and
 * reports through geoCountryGet_onRetriveResult. The inherited listener is cast to
 * GeoCountryListener outside the try, so a listener of another type throws ClassCastException
 * instead of producing 9999.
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
import com.garvovik.vichatter.model.geo.Country;

public class GeoCountryLoader extends BaseActivityDataLoader {

	public interface GeoCountryListener extends IDataResultListener {
		void geoCountryGet_onRetriveResult(int errorCode, Country[] result);
	}

	public GeoCountryLoader(Context activity) {
		super(activity);
	}

	
	/**
	 * Unboxing serviceCountryFirst means a null flag throws NullPointerException before anything
	 * is sent.
	 */
	public void run(String searchString, Boolean serviceCountryFirst) {

		Intent serviceIntent = getIntent();

		serviceIntent.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder()
				.function("geo.countriesGet")
				.method(HttpRequestMethod.GET)
				.addParam("str", searchString)
				.addParam("default", serviceCountryFirst.booleanValue())
				.build());

		super.run();

	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		int errorCode = 0;
		Country[] result = null;
		
		try {
			String data = resultData.getString("HTTP_SERVICE_RESULT");
			System.out.println(data);
			ApiResultParser<Country[]> parser = new ApiResultParser<Country[]>(this.getApplicationContext(), data);
			result = parser.getResultObject(Country[].class);

			if(result == null) {
				errorCode = parser.getErrorCode();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any exception while reading or parsing reports 9999 with a null array.
			errorCode = 9999;
		}
		
		((GeoCountryListener) this.listener).geoCountryGet_onRetriveResult(errorCode, result);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {
		
	}

}
