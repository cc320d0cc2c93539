/*
 * Sends the photo.get API request for one user and hands the parsed PhotoGet to a listener. run()
 * puts the request parameters into the loader's intent, then starts the base loader. When the base
 * class calls processAndReturnDataToUI with the service result, the JSON text is parsed. The
 * outcome goes to PhotoGetResultListener as an error code plus an object that may be null.
 */
package com.garvovik.vichatter.apifunctions.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garvovik.framework.dataservices.BaseActivityDataLoader;
import com.garvovik.framework.dataservices.IDataResultListener;
import com.garvovik.framework.network.HttpRequestMethod;
import com.garvovik.vichatter.apifunctions.ApiParametersBuilder;
import com.garvovik.vichatter.apifunctions.ApiResultParser;
import com.garvovik.vichatter.model.photo.PhotoGet;

public class PhotoGetLoader  extends BaseActivityDataLoader {

	private final static String TAG = PhotoGetLoader.class.getName();
	
	public PhotoGetLoader(Context activity) {
		super(activity);
	}
	
	public void run(String aid, Long id){
		Intent i = getIntent();
		i.putExtra("EXTRA_HTTP_DATA", new ApiParametersBuilder().function("photo.get").method(HttpRequestMethod.GET).addParam("sid", aid).addParam("userId", id).build());
		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		// The code stays 0 only when a PhotoGet is parsed. A null result takes the parser's error
		// code, and any exception becomes 9999; in both cases the photo passed on is null.
		int errorCode = 0;
		PhotoGet photoGet = null;
		try {
			String data = resultData.getString("HTTP_SERVICE_RESULT");
			ApiResultParser<PhotoGet> rp = new ApiResultParser<PhotoGet>(getApplicationContext(),  data);
			photoGet= rp.getResultObject(PhotoGet.class);			
			if (photoGet == null) {
				errorCode = rp.getErrorCode();
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			errorCode = 9999;			
		}		
		// The listener held by the base loader must implement PhotoGetResultListener. The cast
		// below sits outside the try, so a mismatch throws ClassCastException instead of being
		// reported as 9999.
		Log.i(TAG, "errorCode: "+ errorCode);
		((PhotoGetResultListener) listener).photoGet_onRetriveResult(errorCode, photoGet);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {
	}

	public interface PhotoGetResultListener extends IDataResultListener {
		public void photoGet_onRetriveResult(int errorCode, PhotoGet photoGet);
	}
}
