package com.garvovik.framework.dataservices;

/**
 * Contract for starting a background data request and attaching or detaching its result listener.
 */
public interface IDataLoader {

    public void run();

    public void addDataLoaderListener(IDataResultListener listener);

    public void removeDataLoaderListener();

    public void setShowProgress(boolean showProgress);
}
