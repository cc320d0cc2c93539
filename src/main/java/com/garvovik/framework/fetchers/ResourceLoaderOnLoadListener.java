package com.garvovik.framework.fetchers;

/**
 * Callback that receives the loaded data when a loader finishes.
 */
public interface ResourceLoaderOnLoadListener {

    public void onFinishLoading(Object data);
}
