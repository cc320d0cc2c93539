/*
 * Calls translations.instances.translationBroadcastCreate for a translation id and turns the
 * response into a single address string for a listener. run builds the GET request from a raw sid
 * and the id, places it on the intent under EXTRA_HTTP_DATA and calls the base run.
 * processAndReturnDataToUI parses a BroadcastCreateResult and joins its host and stream with a
 * slash. Otherwise it reports the parser's error code, or 9999 on an exception.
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
import com.garvovik.vichatter.model.translations.BroadcastCreateResult;

public class BroadcastCreateLoader extends BaseActivityDataLoader {
	  private static final String TAG = BroadcastCreateLoader.class.getName();

    public BroadcastCreateLoader(Context context)
    {
    	super(context);
    }

    /**
     * id is unboxed with intValue, so a null id throws NullPointerException before the request is
     * built.
     */
    public void run(String sid, Integer id)
    {
    	Intent int_live_request = getIntent();
    	
		HttpRequestData data_live = new ApiParametersBuilder()
              .function("translations.instances.translationBroadcastCreate")
              .method(HttpRequestMethod.GET)
        .addParam("sid", sid)
        .addParam("contextId", id.intValue())
		.build();

		
    	int_live_request.putExtra("EXTRA_HTTP_DATA", data_live);

    	super.run();
    }
  
  @Override
  protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {

      String json_result = null;
      int errorCode = 0;
      String url = null;
	  try
	  {
		      json_result = resultData.getString("HTTP_SERVICE_RESULT");

			  System.out.println(json_result);
			  ApiResultParser<BroadcastCreateResult> parser;
			  parser = new ApiResultParser<BroadcastCreateResult>(getApplicationContext(), json_result);

			  // Example: host A and stream B give url A/B; if either getter returns null, string
			  // concatenation writes the word null in its place.
			  BroadcastCreateResult results = parser.getResultObject(BroadcastCreateResult.class);
				// url stays null whenever results is null, and errorCode stays 0 whenever it is
				// not.
				if(results == null)
					errorCode = parser.getErrorCode();
				else
					url = results.getHost() + "/"+ results.getStream();
	  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
			  // url is assigned only after a successful parse, so it is still null here.
			  errorCode = 9999;
		  }
      
      // The listener must implement BroadcastCreateResultListener, or the cast below throws
      // ClassCastException outside the try.
      Log.i(TAG, "errorCode: " + errorCode);  
     
      ((BroadcastCreateResultListener) listener).broadcastCreate_onRetriveResult(errorCode, url);
  }

  public interface BroadcastCreateResultListener extends IDataResultListener
  {
	  public void broadcastCreate_onRetriveResult(int errorCode, String url);
  }

  @Override
  protected void processError(int resultCode, Bundle resultData) 
  {
  }
}
