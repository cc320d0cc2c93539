/*
 * Uploads a profile avatar through the profile.uploadAvatar API and reports the parsed
 * AvatarUpload to AvatarUploadResultListener. run() places the session id and file data in the
 * intent as a POST request, then starts the base loader. processAndReturnDataToUI receives the
 * service's reply string, parses it, and calls the listener with an error code and a result that
 * may be null.
 */
package com.garvovik.vichatter.apifunctions.profile.uploadavatar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garvovik.framework.dataservices.BaseActivityDataLoader;
import com.garvovik.framework.dataservices.IDataResultListener;
import com.garvovik.framework.network.HttpRequestMethod;
import com.garvovik.vichatter.apifunctions.ApiParametersBuilder;
import com.garvovik.vichatter.apifunctions.ApiResultParser;
import com.garvovik.vichatter.model.profile.avatar.AvatarUpload;

public class AvatarUploadLoader extends BaseActivityDataLoader {

	private final static String TAG = AvatarUploadLoader.class.getName();
	
	public AvatarUploadLoader(Context activity) {
		super(activity);
	}
	
	public void run(String aid, String fileData){
		Intent i = getIntent();
		ApiParametersBuilder apb = new ApiParametersBuilder().function("profile.uploadAvatar").method(HttpRequestMethod.POST).addParam("sid", aid);
		// The file content goes through setFileData, not addParam, so it is carried apart from the
		// sid parameter of the POST.
		apb.setFileData(fileData);
		i.putExtra("EXTRA_HTTP_DATA", apb.build());
		super.run();
	}

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
		// A parsed AvatarUpload leaves the code at 0. A null parse copies the parser's code, and a
		// thrown exception sets 9999 while the object stays null.
		int errorCode = 0;
		AvatarUpload avatarUpload = null;
		try {
			String data = resultData.getString("HTTP_SERVICE_RESULT");
			ApiResultParser<AvatarUpload> rp = new ApiResultParser<AvatarUpload>(getApplicationContext(),  data);
			avatarUpload= rp.getResultObject(AvatarUpload.class);
			if (avatarUpload == null) {
				errorCode = rp.getErrorCode();
			}

		} catch (Exception e) {
			e.printStackTrace();
			errorCode = 9999;			
		}		
		// The listener must implement AvatarUploadResultListener, because the cast below is
		// outside the try.
		Log.i(TAG, "errorCode: "+ errorCode);
		((AvatarUploadResultListener) listener).avatarUpload_onRetriveResult(errorCode, avatarUpload);
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {
	}

	public interface AvatarUploadResultListener extends IDataResultListener {
		public void avatarUpload_onRetriveResult(int errorCode, AvatarUpload avatarUpload);
	}
}
