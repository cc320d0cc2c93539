/*
 * Calls translations.instances.translationBroadcastRemove for a translation and reports an error
 * code. run builds the GET request from a raw sid, the translation id and a time value, stores it
 * on the intent under EXTRA_HTTP_DATA and calls the base run. processAndReturnDataToUI reads only
 * the parser's error code from the HTTP_SERVICE_RESULT text.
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

public class BroadcastRemoveLoader extends BaseActivityDataLoader{
    private static final String TAG = BroadcastRemoveLoader.class.getName();

    public BroadcastRemoveLoader(Context context)
    {
    	super(context);
    }

    /**
     * translationId is unboxed with intValue, so it must not be null; curTime is sent as the
     * params parameter.
     */
    public void run(String sid, Integer translationId, Long curTime)
    {
    	Intent int_live_request = getIntent();
    	
		HttpRequestData data_live = new ApiParametersBuilder()
              .function("translations.instances.translationBroadcastRemove")
              .method(HttpRequestMethod.GET)
        .addParam("sid", sid)
        .addParam("contextId", translationId.intValue())
			.addParam("params", curTime)
		.build();

		
    	int_live_request.putExtra("EXTRA_HTTP_DATA", data_live);

    	super.run();
    }
    
  /**
   * The listener gets the response's error code, or 9999 when it can't be read, and a null result.
   */
  @Override
  protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {

      String json_result = null;
      int errorCode = 0;
      String url = null;
	  try
	  {
		  json_result = resultData.getString("HTTP_SERVICE_RESULT");
			  {
				  System.out.println(json_result);
				  errorCode = new ApiResultParser<Object>(getApplicationContext(), json_result).getErrorCode();
			  }
	  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
			  errorCode = 9999;
		  }
      
      // The listener must implement BroadcastRemoveResultListener; the cast below is outside the
      // try, so another type throws ClassCastException.
      Log.i(TAG, "errorCode: " + errorCode);  
     
      ((BroadcastRemoveResultListener) listener).broadcastRemove_onRetriveResult(errorCode, url);
  }

  public interface BroadcastRemoveResultListener extends IDataResultListener
  {
	  public void broadcastRemove_onRetriveResult(int errorCode, String result);
  }

  @Override
  protected void processError(int resultCode, Bundle resultData) 
  {
  }
}
