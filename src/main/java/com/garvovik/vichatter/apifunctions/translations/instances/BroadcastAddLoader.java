/*
 * Calls translations.instances.translationBroadcastAdd for a translation and reports only an error
 * code. run takes a raw sid string rather than a session, builds the GET request, stores it on the
 * intent under EXTRA_HTTP_DATA and calls the base run. processAndReturnDataToUI then reads the
 * parser's error code from the HTTP_SERVICE_RESULT text.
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

public class BroadcastAddLoader extends BaseActivityDataLoader{
    private static final String TAG = BroadcastAddLoader.class.getName();
	
    public BroadcastAddLoader(Context context)
    {
    	super(context);
    }
    
    /**
     * translationId is unboxed with intValue, so a null id throws NullPointerException before any
     * request is built.
     */
    public void run(String sid, Integer translationId)
    {
    	Intent int_live_request = getIntent();
    	
		HttpRequestData data_live = new ApiParametersBuilder()
              .function("translations.instances.translationBroadcastAdd")
              .method(HttpRequestMethod.GET)
        .addParam("sid", sid)
        .addParam("contextId", translationId.intValue())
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
      
      // The listener must implement BroadcastAddResultListener; the cast below is outside the try,
      // so another type throws ClassCastException.
      Log.i(TAG, "errorCode: " + errorCode);  
     
      ((BroadcastAddResultListener) listener).broadcastAdd_onRetriveResult(errorCode);
  }

  public interface BroadcastAddResultListener extends IDataResultListener
  {
	  public void broadcastAdd_onRetriveResult(int errorCode);
  }

  @Override
  protected void processError(int resultCode, Bundle resultData) 
  {
  }
}
