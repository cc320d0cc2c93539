/*
 * Asks the server to add a translation with a given category and name, and returns the new id to a
 * listener. run builds a GET to translations.translationAdd carrying the session's sid, puts it on
 * the intent under EXTRA_HTTP_DATA and calls the base run. processAndReturnDataToUI reads an
 * integer result from the HTTP_SERVICE_RESULT text and reports either that id or an error code.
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
import com.garvovik.vichatter.model.translations.TranslationAddResult;
import com.garvovik.vichatter.model.users.UserSession;

public class TranslationAddLoader extends BaseActivityDataLoader{
    private static final String TAG = TranslationAddLoader.class.getName();
	
    public TranslationAddLoader(Context context)
    {
    	super(context);
    }
    
    /**
     * The request always also carries mobile=true and mode=translation; the session must be
     * non-null for its sid.
     */
    public void run(UserSession userSession, String category, String name)
    {
    	Intent int_live_request = getIntent();
    	
		HttpRequestData data_live = new ApiParametersBuilder()
        .function("translations.translationAdd")
        .method(HttpRequestMethod.GET)
        .addParam("mobile", true)
        .addParam("sid", userSession.getAid())
        .addParam("category", category)
        .addParam("name", name)
        .addParam("mode", "translation")
		.build();

		
    	int_live_request.putExtra("EXTRA_HTTP_DATA", data_live);

    	super.run();
    }
    
  @Override
  protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {

      String json_result = null;
      int errorCode = 0;
	  Integer id = null;

	  try
	  {
		  json_result = resultData.getString("HTTP_SERVICE_RESULT");
			  {
				  System.out.println(json_result);
				  ApiResultParser<TranslationAddResult> parser;
				  parser = new ApiResultParser<TranslationAddResult>(getApplicationContext(), json_result);

					// Although the parser is typed with TranslationAddResult, only the integer
					// result is read: a value gives errorCode 0 and sets id, while null leaves id
					// null and reports the parser's code.
					Integer res = parser.getResultInteger();
					if(res == null)
						errorCode = parser.getErrorCode();
					else
						id = res;
			  }
	  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
			  // On any exception id stays null and 9999 is reported.
			  errorCode = 9999;
		  }
      
      Log.i(TAG, "errorCode: " + errorCode);  
     
      ((TranslationAddResultListener) listener).translationAdd_onRetriveResult(errorCode, id);
  }

  /**
   * id is non-null only when the integer result was read.
   */
  public interface TranslationAddResultListener extends IDataResultListener
  {
	  public void translationAdd_onRetriveResult(int errorCode, Integer id);
  }

  @Override
  protected void processError(int resultCode, Bundle resultData) 
  {
  }
}
