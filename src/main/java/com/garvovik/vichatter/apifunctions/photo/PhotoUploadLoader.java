/*
 * Uploads a photo through the photo.upload API as a POST and reports the parsed PhotoUpload to
 * PhotoUploadResultListener. run() combines the session id and the file data into one request in
 * the intent before starting the base loader. The base class later supplies the response string to
 * processAndReturnDataToUI, which parses it and makes the callback.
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
import com.garvovik.vichatter.model.photo.PhotoUpload;

public class PhotoUploadLoader extends BaseActivityDataLoader {

	private final static String TAG = PhotoUploadLoader.class.getName();
	
	public PhotoUploadLoader(Context activity) {
		super(activity);
	}
	
	public void run(String aid, String fileData){
		Intent i = getIntent();
		ApiParametersBuilder apb = new ApiParametersBuilder().function("photo.upload").method(HttpRequestMethod.POST).addParam("sid", aid);
		// The file content is attached with setFileData rather than addParam, so it travels
		// separately from the sid query parameter.
		apb.setFileData(fileData);
		i.putExtra("EXTRA_HTTP_DATA", apb.build());
		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		// The code remains 0 only if a PhotoUpload is parsed. Otherwise it is the parser's code,
		// or 9999 when anything in the try throws.
		int errorCode = 0;
		PhotoUpload photoUpload = null;
		try {
			String data = resultData.getString("HTTP_SERVICE_RESULT");
			ApiResultParser<PhotoUpload> rp = new ApiResultParser<PhotoUpload>(getApplicationContext(),  data);
			photoUpload= rp.getResultObject(PhotoUpload.class);
			if (photoUpload == null) {
				errorCode = rp.getErrorCode();
			}

		} catch (Exception e) {
			e.printStackTrace();
			errorCode = 9999;			
		}		
		// The listener must implement PhotoUploadResultListener. The cast is outside the try, so a
		// wrong listener type throws ClassCastException.
		Log.i(TAG, "errorCode: "+ errorCode);
		((PhotoUploadResultListener) listener).photoUpload_onRetriveResult(errorCode, photoUpload);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {
	}

	public interface PhotoUploadResultListener extends IDataResultListener {
		public void photoUpload_onRetriveResult(int errorCode, PhotoUpload photoUpload);
	}
}
