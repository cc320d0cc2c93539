/*
 * Loads one translation and its chat by context id and passes both to a listener. Two run
 * overloads build the same GET to translations.instances.translationGet with HLS encoding, and the
 * second one also sends a password. Each stores the request on the intent under EXTRA_HTTP_DATA
 * and calls the base run. processAndReturnDataToUI parses the HTTP_SERVICE_RESULT text into a
 * TranslationWrapper and unpacks its translation and chat. It reports the parser's error code in
 * every case except an exception, which reports 9999.
 */
package com.garvovik.vichatter.apifunctions.translations.instances;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garvovik.framework.dataservices.BaseActivityDataLoader;
import com.garvovik.framework.dataservices.IDataResultListener;
import com.garvovik.framework.network.HttpRequestData;
import com.garvovik.framework.network.HttpRequestMethod;
import com.garvovik.vichatter.apifunctions.ApiParametersBuilder;
import com.garvovik.vichatter.apifunctions.ApiResultParser;
import com.garvovik.vichatter.model.translations.Translation;
import com.garvovik.vichatter.model.translations.TranslationChat;
import com.garvovik.vichatter.model.translations.TranslationWrapper;

public class TranslationGetLoader extends BaseActivityDataLoader {
    private static final String TAG = TranslationGetLoader.class.getName();
	
    public TranslationGetLoader(Context context)
    {
    	super(context);
    }

    /**
     * Sends no password parameter; use the three-argument form when one must be sent.
     */
    public void run(String sid, String id)
    {
    	Intent int_live_request = getIntent();
    	
		HttpRequestData data_live = new ApiParametersBuilder()
		.function("translations.instances.translationGet")
		.method(HttpRequestMethod.GET)
		      .addParam("sid", sid)
		      .addParam("contextId", id)
		      .addParam("encoding", "HLS")
			  .build();

		
    	int_live_request.putExtra("EXTRA_HTTP_DATA", data_live);

    	super.run();
    }

	/**
	 * Builds the same request as the two-argument form plus password, so a parameter change must
	 * be made in both overloads.
	 */
	public void run(String sid, String id, String password)
	{
		Intent int_live_request = getIntent();

		HttpRequestData data_live = new ApiParametersBuilder()
				.function("translations.instances.translationGet")
				.method(HttpRequestMethod.GET)
				.addParam("sid", sid)
				.addParam("contextId", id)
				.addParam("encoding", "HLS")
				.addParam("password", password)
				.build();


		int_live_request.putExtra("EXTRA_HTTP_DATA", data_live);

		super.run();
	}
 
  @Override
  protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {

      String json_result = null;
      int errorCode = 0;
      Translation results = null;
	  TranslationChat chat = null;
	  try
	  {
		      json_result = resultData.getString("HTTP_SERVICE_RESULT");

			  System.out.println(json_result);
			  ApiResultParser<TranslationWrapper> parser;
			  parser = new ApiResultParser<TranslationWrapper>(getApplicationContext(), json_result);

			  TranslationWrapper translationWrapper = parser.getResultObject(TranslationWrapper.class);
				// Unlike the other loaders here, the error code is read from the parser even when
				// the wrapper is present, so the listener gets the parser's code alongside the
				// unpacked values instead of a fixed 0.
				if(translationWrapper == null)
					errorCode = parser.getErrorCode();
				else {
					errorCode = parser.getErrorCode();
					// results and chat stay null when the wrapper is null or parsing throws.
					results = translationWrapper.getTranslation();
					chat = translationWrapper.getChat();
				}
	  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
			  errorCode = 9999;
		  }
      
      // The listener must implement TranslationGetResultListener; the cast below is outside the
      // try, so another type throws ClassCastException.
      Log.i(TAG, "errorCode: " + errorCode);  
     
      ((TranslationGetResultListener) listener).translationGet_onRetriveResult(errorCode, results, chat);
  }

  /**
   * The listener receives the translation and chat separately, with both null on a failed parse.
   */
  public interface TranslationGetResultListener extends IDataResultListener
  {
	  public void translationGet_onRetriveResult(int errorCode, Translation results, TranslationChat chat);
  }

  @Override
  protected void processError(int resultCode, Bundle resultData) 
  {
  }
}
