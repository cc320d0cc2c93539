/*
 * Saves a category and name for an existing translation, identified by its id, and reports only an
 * error code. run sends translations.instances.translationSave as a GET with sid, category, name
 * and contextId, storing it on the intent under EXTRA_HTTP_DATA before the base run.
 * processAndReturnDataToUI reads the HTTP_SERVICE_RESULT text and passes the parser's code to a
 * TranslationEditResultListener.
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
import com.garvovik.vichatter.model.users.UserSession;

public class TranslationEditLoader extends BaseActivityDataLoader {
    private static final String TAG = TranslationEditLoader.class.getName();
	
    public TranslationEditLoader(Context context)
    {
    	super(context);
    }
    
    /**
     * id is taken as a string and sent unchanged as contextId; the session must be non-null for
     * its sid.
     */
    public void run(UserSession session, String category, String name, String id)
    {
    	Intent int_live_request = getIntent();
    	
		HttpRequestData data_live = new ApiParametersBuilder()
        .function("translations.instances.translationSave")
        .method(HttpRequestMethod.GET)
          .addParam("sid", session.getAid())
          .addParam("category", category)
          .addParam("name", name)
          .addParam("contextId", id)
		.build();

		
    	int_live_request.putExtra("EXTRA_HTTP_DATA", data_live);

    	super.run();
    }
    
  /**
   * The listener gets the response's error code, or 9999 when it can't be read.
   */
  @Override
  protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {

      String json_result = null;
      int errorCode = 0;

	  try
	  {
		  json_result = resultData.getString("HTTP_SERVICE_RESULT");

		  System.out.println(json_result);
		  // No result object is parsed; the parser is typed Object and only its error code is
		  // used, so success is whatever code the parser gives for the response.
		  errorCode = new ApiResultParser<Object>(getApplicationContext(), json_result).getErrorCode();
	  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
			  errorCode = 9999;
		  }
      
      // The listener must implement TranslationEditResultListener, or the cast below throws
      // ClassCastException outside the try.
      Log.i(TAG, "errorCode: " + errorCode);  
     
      ((TranslationEditResultListener) listener).translationEdit_onRetriveResult(errorCode);
  }

  public interface TranslationEditResultListener extends IDataResultListener
  {
	  public void translationEdit_onRetriveResult(int errorCode);
  }

  @Override
  protected void processError(int resultCode, Bundle resultData) 
  {
  }
}
