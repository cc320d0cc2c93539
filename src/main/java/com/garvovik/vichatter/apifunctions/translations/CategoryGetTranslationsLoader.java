/*
 * Requests one page of translations in a category and hands the parsed TranslationsList to a
 * listener. run sends translations.categoryGetTranslations as a GET by putting it on the intent
 * under EXTRA_HTTP_DATA before calling the base run. processAndReturnDataToUI turns the
 * HTTP_SERVICE_RESULT text into a single object and reports an error code alongside it.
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
import com.garvovik.vichatter.model.translations.TranslationsList;
import com.garvovik.vichatter.model.users.UserSession;

public class CategoryGetTranslationsLoader extends BaseActivityDataLoader {
    private static final String TAG = CategoryGetTranslationsLoader.class.getName();
	
    public CategoryGetTranslationsLoader(Context context)
    {
    	super(context);
    }

    /**
     * page and size become the page and itemsOnPage parameters, filter is sent as filterSex and
     * category as category; the session must not be null, since its getAid value is the sid.
     */
    public void run(UserSession userSession, int page, int size, String category, String filter)
    {
    	Intent int_live_request = getIntent();
    	
		// Sorting is fixed to recommended and conferences are always hidden, so callers cannot
		// change either through run.
		HttpRequestData data_live = new ApiParametersBuilder()
		.function("translations.categoryGetTranslations")
		.method(HttpRequestMethod.GET)
		.addParam("sid", userSession.getAid())
		.addParam("itemsOnPage", size)
		.addParam("page", page)
		.addParam("filterSex", filter)
		.addParam("sortBy", "recommended")
		.addParam("hideConferences", true)
		.addParam("category", category)
		.build();
		
    	int_live_request.putExtra("EXTRA_HTTP_DATA", data_live);
    	super.run();
    }
 
  @Override
  protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {

      String json_result = null;
      int errorCode = 0;
      TranslationsList results = null;
	  try
	  {
		      json_result = resultData.getString("HTTP_SERVICE_RESULT");

			  System.out.println(json_result);
			  ApiResultParser<TranslationsList> parser;
			  parser = new ApiResultParser<TranslationsList>(getApplicationContext(), json_result);

			  // The result here is one object, not a list; null reports the parser's error code,
			  // otherwise errorCode stays 0.
			  results = parser.getResultObject(TranslationsList.class);
				if(results == null)
					errorCode = parser.getErrorCode();
	  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
			  // Any exception during reading or parsing reports 9999 with null results.
			  errorCode = 9999;
		  }
      
      // The listener must implement CategoryGetTranslationsResultListener, or the cast below
      // throws ClassCastException outside the try.
      Log.i(TAG, "errorCode: " + errorCode);  
     
      ((CategoryGetTranslationsResultListener) listener).categoryGetTranslations_onRetriveResult(errorCode, results);
  }

  public interface CategoryGetTranslationsResultListener extends IDataResultListener
  {
	  public void categoryGetTranslations_onRetriveResult(int errorCode, TranslationsList results);
  }

  @Override
  protected void processError(int resultCode, Bundle resultData) 
  {
  }

}
