/*
 * ListActivity base that keeps the data loaders it is given. It attaches itself as their listener
 * in onResume and detaches in onPause, so results arriving while paused are held by the loaders
 * and delivered after resume. Unlike the plain activity variant, it has no progress dialog and no
 * key handling.
 */
package com.garvovik.framework.dataservices;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class ListDataServiceActivity extends ListActivity implements IDataResultListener {

    private static final String TAG = ListDataServiceActivity.class.getName();
    private List<IDataLoader> dataLoaders = new ArrayList<IDataLoader>();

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

    /**
     * Loaders registered after onResume get their listener only at the next resume. Duplicates are
     * kept.
     */
    protected void registerDataLoader(IDataLoader loader) {
        dataLoaders.add(loader);
    }
}
