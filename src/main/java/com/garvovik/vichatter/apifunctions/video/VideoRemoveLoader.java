/*
 * Asks the remote API to remove one video and reports the outcome to a registered listener. The
 * steps match the other video loaders. run() attaches the built parameters to the inherited intent
 * and starts the base request. processAndReturnDataToUI parses the service response into a
 * VideoRemove and an error code, then passes both to the listener. The listener must implement
 * VideoRemoveResultListener, or the cast fails when the result arrives.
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
import com.garvovik.vichatter.model.video.VideoRemove;

public class VideoRemoveLoader extends BaseActivityDataLoader {
	
    /* STATIC CONSTANTS */
    // For logging and debugging purposes
	private static final String TAG = VideoRemoveLoader.class.getName();
	
	public VideoRemoveLoader(Context activity) {
		super(activity);
	}
	
	/**
	 * occurenceId is sent as "videoId" and aid as "sid". profileId is optional.
	 */
	public void run(String aid, String occurenceId, Long profileId) {
		// Initialise intent
		Intent intent = getIntent();
		
		ApiParametersBuilder apiBuilder = new ApiParametersBuilder();
		 
		apiBuilder.function("video.remove")
			.method(HttpRequestMethod.GET)
			.addParam("sid", aid)
			.addParam("videoId", occurenceId);
		
		// When profileId is null, the "userId" parameter is left out of the request altogether
		// instead of being sent empty.
		if (profileId != null) {
			apiBuilder.addParam("userId", profileId);
		}

		// Add extra to intent
		intent.putExtra("EXTRA_HTTP_DATA", apiBuilder.build());

        // Start proces request
        super.run();        
    }

    @Override
    protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
    	// 0 means the response parsed to an object. If it parsed to null, the parser's error code
    	// is reported. A thrown exception is reported as 9999, with a null result.
    	int errorCode = 0;
    	VideoRemove videoRemove = null;
    	try {
    		// Get the result from our HTTP request.
    		String str = resultData.getString("HTTP_SERVICE_RESULT");
    		
    		ApiResultParser<VideoRemove> parser = new ApiResultParser<VideoRemove>(getApplicationContext(), str);
    		videoRemove = parser.getResultObject(VideoRemove.class);
    		if(videoRemove == null) {
                errorCode = parser.getErrorCode();
			}
    	} catch(Exception e) {
    		e.printStackTrace();
    		errorCode = 9999;
    	}

    	// The listener is called exactly once per response on every path, so callers must check
    	// errorCode instead of relying on a non-null result.
    	Log.i(TAG, "errorCode: " + errorCode);
    	
    	((VideoRemoveResultListener)listener).videoRemove_onRetriveResult(errorCode, videoRemove);
    	
    }

    /**
     * Does nothing, so failures routed through this path produce no listener callback.
     */
    @Override
    protected void processError(int resultCode, Bundle resultData) {
    }
    
    /**
     * Callback contract for the removal result; result is null whenever errorCode is non-zero.
     */
    public interface VideoRemoveResultListener extends IDataResultListener {
    	void videoRemove_onRetriveResult(int errorCode, VideoRemove result);
    }

}
