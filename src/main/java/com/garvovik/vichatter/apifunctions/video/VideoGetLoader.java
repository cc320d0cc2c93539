/*
 * Requests one video record from the remote API and hands the parsed result back to a registered
 * listener. run() puts the call's parameters on the intent inherited from BaseActivityDataLoader
 * and starts the base request. The base class later calls processAndReturnDataToUI with the
 * service response. That method turns the response into a VideoGet object and an error code. The
 * listener must implement VideoGetResultListener, or the cast at delivery time fails.
 */
package com.garvovik.vichatter.apifunctions.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garvovik.framework.dataservices.BaseActivityDataLoader;
import com.garvovik.framework.dataservices.IDataResultListener;
import com.garvovik.framework.network.HttpRequestMethod;
import com.garvovik.vichatter.apifunctions.ApiParametersBuilder;
import com.garvovik.vichatter.apifunctions.ApiResultParser;
import com.garvovik.vichatter.model.video.VideoGet;

public class VideoGetLoader extends BaseActivityDataLoader {
	
    /* STATIC CONSTANTS */
    // For logging and debugging purposes
	private static final String TAG = VideoGetLoader.class.getName();
	
	public VideoGetLoader(Context activity) {
		super(activity);
	}
	
	/**
	 * Callers pass the session value as aid; it is sent under "sid". The built parameters must be
	 * on the intent before super.run(), because the base request reads them from there.
	 */
	public void run(String aid, Long userId) {
		// Initialise intent
		Intent intent = getIntent();
		
		ApiParametersBuilder apiBuilder = new ApiParametersBuilder();
		 
		apiBuilder.function("video.get")
			.method(HttpRequestMethod.GET)
			.addParam("sid", aid)
			.addParam("userId", userId);
		
		// Add extra to intent
		intent.putExtra("EXTRA_HTTP_DATA", apiBuilder.build());

        // Start proces request
        super.run();        
    }

    @Override
    protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
    	// Stays 0 only when parsing yields an object. If parsing returns null, the parser's own
    	// error code is used instead. Any exception, such as a missing result string, maps to
    	// 9999.
    	int errorCode = 0;
    	VideoGet videoGet = null;
    	try {
    		// Get the result from our HTTP request.
    		String str = resultData.getString("HTTP_SERVICE_RESULT");
    		
    		ApiResultParser<VideoGet> parser = new ApiResultParser<VideoGet>(getApplicationContext(), str);
    		videoGet = parser.getResultObject(VideoGet.class);
    		if(videoGet == null) {
                errorCode = parser.getErrorCode();
			}
    	} catch(Exception e) {
    		e.printStackTrace();
    		errorCode = 9999;
    	}

    	// The listener is called once on every path, with the object or null. A caller should
    	// check errorCode, not just null, to tell success from failure.
    	Log.i(TAG, "errorCode: " + errorCode);
    	
    	((VideoGetResultListener)listener).videoGet_onRetriveResult(errorCode, videoGet);
    	
    }

    /**
     * Left empty, so errors routed here never reach the listener.
     */
    @Override
    protected void processError(int resultCode, Bundle resultData) {
    }
    
    /**
     * Implemented by whoever registers with this loader; receives the error code and the parsed
     * result, or null.
     */
    public interface VideoGetResultListener extends IDataResultListener {
    	void videoGet_onRetriveResult(int errorCode, VideoGet result);
    }

}
