/*
 * Activity base that owns a list of data loaders. It attaches itself as their listener in onResume
 * and detaches in onPause, so results arriving while paused are held by each loader until resume.
 * It also consumes the release of the Menu key and offers a single-slot progress dialog.
 */
package com.garvovik.framework.dataservices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.garvovik.vichatter.R;

import java.util.ArrayList;
import java.util.List;

public abstract class DataServiceActivity extends Activity implements IDataResultListener {

    private static final String TAG = DataServiceActivity.class.getName();
    /**
     * Loaders can only be added and are never removed. Adding the same loader twice makes it get
     * attached and detached twice.
     */
    private List<IDataLoader> dataLoaders = new ArrayList<IDataLoader>();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerDataLoaderListeners();
        Log.i(TAG, "activity onresume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterDataLoaderListeners();
        Log.i(TAG, "activity onpause");
    }

    private void unregisterDataLoaderListeners() {
        for (IDataLoader loader : dataLoaders) {
            loader.removeDataLoaderListener();
        }
    }

    private void registerDataLoaderListeners() {
        for (IDataLoader loader : dataLoaders) {
            loader.addDataLoaderListener(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keycode = event.getKeyCode();
        int action = event.getAction();
        // Only the release of the Menu key is consumed. Its press and every other key go to the
        // default dispatch.
        if (keycode == KeyEvent.KEYCODE_MENU) {
            if (action == KeyEvent.ACTION_UP) {
                return true;
            }
        }
        return(super.dispatchKeyEvent(event));
    }

    public void registerDataLoader(IDataLoader loader) {
        // A loader added after onResume gets no listener until the next resume, so its results are
        // stored until then.
        dataLoaders.add(loader);
    }

    public void progressDialogStart() {
        // Each call replaces the reference to any earlier dialog, so only the newest one can be
        // closed by progressDialogDismiss.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.emptydialog);
    }

    public void progressDialogDismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
