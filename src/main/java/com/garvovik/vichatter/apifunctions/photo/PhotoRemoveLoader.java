/*
 * Sends the photo.remove API request and reports the parsed PhotoRemove back through
 * PhotoRemoveResultListener. run() builds a GET parameter set from the session id, the photo id
 * and an optional user id, stores it in the intent and starts the base loader.
 * processAndReturnDataToUI later turns the service's JSON reply into either an object or an error
 * code.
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
import com.garvovik.vichatter.model.photo.PhotoRemove;

public class PhotoRemoveLoader  extends BaseActivityDataLoader {

	private final static String TAG = PhotoRemoveLoader.class.getName();
	
	public PhotoRemoveLoader(Context activity) {
		super(activity);
	}
	
	public void run(String aid, String photoId, Long userId){
		Intent i = getIntent();				
		ApiParametersBuilder apb = new ApiParametersBuilder().function("photo.remove").method(HttpRequestMethod.GET).addParam("sid", aid).addParam("photoId", photoId);
		// userId is optional. When it is null the parameter is left out of the request entirely,
		// so the call carries only sid and photoId.
		if (userId != null) {
			apb.addParam("userId", userId);
		}
		i.putExtra("EXTRA_HTTP_DATA", apb.build());
		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		// With a parsed PhotoRemove the code stays 0. A null parse takes rp.getErrorCode(), and an
		// exception yields 9999 with a null object.
		int errorCode = 0;
		PhotoRemove photoRemove = null;
		try {
			String data = resultData.getString("HTTP_SERVICE_RESULT");
			ApiResultParser<PhotoRemove> rp = new ApiResultParser<PhotoRemove>(getApplicationContext(),  data);
			photoRemove= rp.getResultObject(PhotoRemove.class);
			if (photoRemove == null) {
				errorCode = rp.getErrorCode();
			}

		} catch (Exception e) {
			e.printStackTrace();
			errorCode = 9999;			
		}		
		Log.i(TAG, "errorCode: "+ errorCode);
		((PhotoRemoveResultListener) listener).photoRemove_onRetriveResult(errorCode, photoRemove);
	}

	/**
	 * Left empty, so an error result produces no listener callback from this class.
	 */
	@Override
	protected void processError(int resultCode, Bundle resultData) {
	}

	public interface PhotoRemoveResultListener extends IDataResultListener {
		public void photoRemove_onRetriveResult(int errorCode, PhotoRemove photoRemove);
	}
}
