/*
 * Gives data-service activities a CometApiManager created on first resume. On each pause the
 * manager's subscription is dropped. The manager is not discarded, so the same instance is reused
 * on later resumes.
 */
package com.garvovik.vichatter.base;

import android.os.RemoteException;

import com.garvovik.framework.dataservices.DataServiceActivity;
import com.garvovik.vichatter.services.comet.CometApiManager;

public abstract class CometEnabledActivity extends DataServiceActivity
{
	protected CometApiManager manager;
	
	@Override
	protected void onResume() {
		super.onResume();
		// The null check keeps one manager per activity instance across pause/resume cycles.
		if (manager == null) {
			manager = new CometApiManager(getApplicationContext());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (manager != null) {
			try {
				// A RemoteException here is swallowed, so pausing never fails because of
				// unsubscribing.
				manager.unsubscribe();
			} catch (RemoteException e) {
			}
		}
	}
}
