/*
 * ListFragment base that attaches itself as listener to its registered data loaders in onResume
 * and detaches in onPause, so results that arrive while paused wait in the loaders. It also offers
 * a progress dialog built on the host activity.
 */
package com.garvovik.framework.dataservices;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.util.Log;

import com.garvovik.vichatter.R;

import java.util.ArrayList;
import java.util.List;

public abstract class DataServiceFragment extends ListFragment implements IDataResultListener {

    private static final String TAG = DataServiceFragment.class.getName();
    private List<IDataLoader> dataLoaders = new ArrayList<IDataLoader>();
    private ProgressDialog progressDialog;

    @Override
    public void onResume() {
        super.onResume();
        registerDataLoaderListeners();
        Log.i(TAG, "activity onresume");
    }

    @Override
    public void onPause() {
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

    /**
     * A loader added after onResume stays without a listener until the next resume.
     */
    protected void registerDataLoader(IDataLoader loader) {
        dataLoaders.add(loader);
    }

    public void progressDialogStart() {
        // Requires the fragment to be attached, because getActivity supplies the dialog's context.
        // Each call replaces the reference to any earlier dialog.
        progressDialog = new ProgressDialog(getActivity());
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
