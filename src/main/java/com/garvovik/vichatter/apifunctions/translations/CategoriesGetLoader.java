/*
 * Fetches the list of translation categories for a user session and hands it to a listener. run
 * builds a GET call to translations.categoriesGet, stores it on the loader's intent under
 * EXTRA_HTTP_DATA and then calls the base run. processAndReturnDataToUI reads the response text
 * stored under HTTP_SERVICE_RESULT, parses it into a list and passes an error code with that list
 * to a CategoriesGetResultListener.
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
import com.garvovik.vichatter.model.translations.TranslationCategoryInfo;
import com.garvovik.vichatter.model.users.UserSession;

import java.util.List;

public class CategoriesGetLoader extends BaseActivityDataLoader {
    private static final String TAG = CategoriesGetLoader.class.getName();
	
    public CategoriesGetLoader(Context context)
    {
    	super(context);
    }

    /**
     * The session must not be null, because its getAid value is sent as the sid parameter.
     */
    public void run(UserSession userSession)
    {
    	Intent int_live_request = getIntent();
    	
		// mobile is always sent as true for this call.
		HttpRequestData data_live = new ApiParametersBuilder()
		.function("translations.categoriesGet")
		.method(HttpRequestMethod.GET)
		.addParam("sid", userSession.getAid())
		.addParam("mobile", true)
		.build();

		
    	int_live_request.putExtra("EXTRA_HTTP_DATA", data_live);

    	super.run();
    }
  
  @Override
  protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {

      String json_result = null;
      int errorCode = 0;
      List<TranslationCategoryInfo> results = null;
	  try
	  {
		      json_result = resultData.getString("HTTP_SERVICE_RESULT");

			  System.out.println(json_result);
			  ApiResultParser<TranslationCategoryInfo> parser;
			  parser = new ApiResultParser<TranslationCategoryInfo>(getApplicationContext(), json_result);

			  // A non-null list leaves errorCode at 0; a null list reports the code the parser
			  // holds.
			  results = parser.getResultList(TranslationCategoryInfo.class);
				if(results == null)
					errorCode = parser.getErrorCode();
	  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
			  // Any exception while reading or parsing reports 9999 with a null list.
			  errorCode = 9999;
		  }
      
      // The listener must implement CategoriesGetResultListener; the cast below sits outside the
      // try, so a listener of another type throws ClassCastException.
      Log.i(TAG, "errorCode: " + errorCode);  
     
      ((CategoriesGetResultListener) listener).categoriesGet_onRetriveResult(errorCode, results);
  }

  /**
   * results is null whenever parsing yields no list or throws, and errorCode then holds the
   * parser's code or 9999.
   */
  public interface CategoriesGetResultListener extends IDataResultListener
  {
	  public void categoriesGet_onRetriveResult(int errorCode, List<TranslationCategoryInfo> results);
  }

  @Override
  protected void processError(int resultCode, Bundle resultData) 
  {
  }

}
