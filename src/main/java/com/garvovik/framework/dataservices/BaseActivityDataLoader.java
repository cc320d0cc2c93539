/*
 * Starts an IntentService and delivers the status codes it sends back to a UI-side subclass. run
 * puts a ResultReceiver into the service Intent and starts the service. The receiver's callback
 * either handles the result at once when a listener is attached, or stores it when none is.
 * addDataLoaderListener and removeDataLoaderListener attach and detach the listener, so a result
 * that arrives while detached is kept and replayed on the next attach. Subclasses get FINISHED and
 * ERROR results through processAndReturnDataToUI, and can reach the service Intent through
 * getIntent.
 */
package com.garvovik.framework.dataservices;

import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

import com.garvovik.framework.constants.ServiceConstants;
import com.garvovik.framework.network.RestHttpService;
import com.garvovik.vichatter.R;
import com.garvovik.vichatter.VichatterApplicationContext;

public abstract class BaseActivityDataLoader implements IDataLoader {

    private static final String TAG = BaseActivityDataLoader.class.getName();
    /**
     * Because this is always true, a result that arrives with no listener is cached, and
     * addDataLoaderListener also creates the receiver and replays any cached result.
     */
    private static final boolean USE_RESULT_CACHING = true;
    private ResultReceiver mReceiver;    
    protected Context parentActivity;
    private ProgressDialog dataLoadingProgress;
    private Intent mServiceIntent;
    private boolean showProgress = true;
    protected IDataResultListener listener;
    /**
     * Only one result is cached. A later result overwrites an earlier one, so RUNNING (1) followed
     * by FINISHED (2) while detached replays only FINISHED.
     */
    private Bundle storedData;
    private int storedResultCode;
    private boolean isResultStored = false;

    public BaseActivityDataLoader(Context activity) {
        this(activity, RestHttpService.class);
    }

    /**
     * Every run sends this same Intent object, so any extras put on it earlier are sent again.
     */
    public BaseActivityDataLoader(Context activity, Class<? extends IntentService> clazz) {
        parentActivity = activity;
        mServiceIntent = new Intent(parentActivity, clazz);
    }

    /**
     * A receiver is built only when none exists. Its Handler is bound to the looper of the calling
     * thread, and onReceiveResult runs there.
     */
    private void createReciever() {
        if (mReceiver == null) {
            mReceiver = new ResultReceiver(new Handler()) {

                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // The listener field is read when each result arrives, so a receiver already
                    // handed to the service follows attach and detach even after mReceiver is
                    // cleared.
                    if (listener == null) {
                        if (USE_RESULT_CACHING) {
                            storeResultFromService(resultCode, resultData);
                        }
                    } else {
                        returnResultFromService(resultCode, resultData);
                    }
                }
            };
            Log.i(TAG, "reciever is created");
        }
    }

    public void run() {
        createReciever();
        // The receiver must be in the Intent before the service starts, because the service can
        // only report status through this extra.
        mServiceIntent.putExtra(ServiceConstants.EXTRA_RESULT_RECEIVER, mReceiver);
        parentActivity.startService(mServiceIntent);
        Log.i(TAG, "intent with data has been sent to the IntentService");
    }

    public void addDataLoaderListener(IDataResultListener listener) {
        this.listener = listener;
        if (USE_RESULT_CACHING) {
            createReciever();
            // This replays a result that came in while paused. The flag is cleared first, so that
            // result, whatever its code, is not replayed again.
            if (isResultStored) {
                isResultStored = false;
                returnResultFromService(storedResultCode, storedData);
            }
        }
    }

    private void returnResultFromService(int resultCode, Bundle resultData) {
        // Codes other than RUNNING, FINISHED and ERROR are ignored.
        switch (resultCode) {
            case ServiceConstants.RUNNING:
                // Any earlier dialog is dismissed first, so repeated RUNNING results never stack
                // dialogs. setContentView follows show, which builds the dialog's default layout,
                // and the empty layout then replaces it.
                if (showProgress) {
                    if (dataLoadingProgress != null) {
                        dataLoadingProgress.dismiss();
                    }
                    dataLoadingProgress = new ProgressDialog(parentActivity);
                    dataLoadingProgress.setCancelable(true);
                    dataLoadingProgress.show();
                    dataLoadingProgress.setContentView(R.layout.emptydialog);
                }
                break;
            case ServiceConstants.FINISHED:
                if (dataLoadingProgress != null) {
                    dataLoadingProgress.dismiss();
                }
                processAndReturnDataToUI(resultCode, resultData);
                // Clearing the flag here stops a delivered FINISHED result from being replayed on
                // a later attach.
                isResultStored = false;
                break;
            case ServiceConstants.ERROR:
                if (dataLoadingProgress != null) {
                    dataLoadingProgress.dismiss();
                }
                // For ERROR, resultData must not be null. The message is shown as a toast, and the
                // result is then still passed on with code ERROR.
                String msg = resultData.getString(ServiceConstants.RETURN_ERROR_MSG);
                Toast.makeText(parentActivity, msg, Toast.LENGTH_SHORT).show();
                processAndReturnDataToUI(resultCode, resultData);
                break;
        }
    }

    /**
     * Called for FINISHED and ERROR only, never for RUNNING.
     */
    protected abstract void processAndReturnDataToUI(int resultCode, Bundle resultData);

    protected abstract void processError(int resultCode, Bundle resultData);

    private void storeResultFromService(int resultCode, Bundle resultData) {
        storedResultCode = resultCode;
        storedData = resultData;
        isResultStored = true;
    }

    /**
     * After this call, new results are stored instead of handled. The next addDataLoaderListener
     * or run builds a fresh receiver.
     */
    public void removeDataLoaderListener() {
        this.listener = null;
        this.mReceiver = null;
        Log.i(TAG, "reciever is null now");
    }

    /**
     * This only decides whether RUNNING opens a dialog. An open dialog is still dismissed on
     * FINISHED or ERROR.
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    protected Intent getIntent() {
        return mServiceIntent;
    }

    /**
     * The cast throws ClassCastException if the application object is of any other class.
     */
    protected VichatterApplicationContext getApplicationContext() {
        return (VichatterApplicationContext) parentActivity.getApplicationContext();
    }
}
