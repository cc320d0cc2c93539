/*
 * Calls translations.translationCreate for a session and returns the parsed
 * TranslationCreateResult to a listener. The only parameter is the session's sid. run wraps it in
 * an HttpRequestData, puts that on the intent under EXTRA_HTTP_DATA and then invokes the base run.
 * processAndReturnDataToUI parses the HTTP_SERVICE_RESULT text into one object, reporting the
 * parser's error code when that object is null and 9999 when anything throws.
 */
package com.garvovik.vichatter.apifunctions.translations;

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
import com.garvovik.vichatter.model.translations.TranslationCreateResult;
import com.garvovik.vichatter.model.users.UserSession;

public class TranslationCreateLoader extends BaseActivityDataLoader {
    private static final String TAG = TranslationCreateLoader.class.getName();
	
    public TranslationCreateLoader(Context context)
    {
    	super(context);
    }

    /**
     * userSession must not be null, since getAid is called on it to fill sid.
     */
    public void run(UserSession userSession)
    {
    	Intent int_live_request = getIntent();
    	
		HttpRequestData data_live = new ApiParametersBuilder()
        .function("translations.translationCreate")
        .method(HttpRequestMethod.GET)
        .addParam("sid", userSession.getAid())
		.build();

		
    	// Set before super.run() so the intent already carries the request when the base run is
    	// invoked.
    	int_live_request.putExtra("EXTRA_HTTP_DATA", data_live);

    	super.run();
    }
  
  @Override
  protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {

      String json_result = null;
      int errorCode = 0;
      TranslationCreateResult results = null;
	  try
	  {
		      json_result = resultData.getString("HTTP_SERVICE_RESULT");

			  System.out.println(json_result);
			  ApiResultParser<TranslationCreateResult> parser;
			  parser = new ApiResultParser<TranslationCreateResult>(getApplicationContext(), json_result);

			  // A non-null result leaves errorCode at 0.
			  results = parser.getResultObject(TranslationCreateResult.class);
				if(results == null)
					errorCode = parser.getErrorCode();
	  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
			  errorCode = 9999;
		  }
      
      // The listener must implement TranslationCreateResultListener; the cast below is outside the
      // try, so any other type throws ClassCastException.
      Log.i(TAG, "errorCode: " + errorCode);  
     
      ((TranslationCreateResultListener) listener).translationCreate_onRetriveResult(errorCode, results);
  }

  public interface TranslationCreateResultListener extends IDataResultListener
  {
	  public void translationCreate_onRetriveResult(int errorCode, TranslationCreateResult results);
  }

  @Override
  protected void processError(int resultCode, Bundle resultData) 
  {
  }
}
