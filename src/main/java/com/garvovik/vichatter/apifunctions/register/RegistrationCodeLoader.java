/*
 * Extends the base data loader but leaves both result hooks empty and defines no run overload, so
 * it adds no request parameters and returns nothing to any listener.
 */
package com.garvovik.vichatter.apifunctions.register;

import android.content.Context;
import android.os.Bundle;

import com.garvovik.framework.dataservices.BaseActivityDataLoader;

public class RegistrationCodeLoader extends BaseActivityDataLoader {

	private final static String TAG = RegistrationCodeLoader.class.getName();
	
	public RegistrationCodeLoader(Context activity) {
		super(activity);
	}
	

	@Override
	protected void processAndReturnDataToUI(int resultCode, Bundle resultData) {
	}

	@Override
	protected void processError(int resultCode, Bundle resultData) {
	}


}
