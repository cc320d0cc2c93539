package com.garvovik.framework.fetchers;

/**
 * Starts a load and reports the result to the listener set beforehand.
 */
public interface IResourceLoader {

    public void startLoad();

    public void setOnLoadListener(ResourceLoaderOnLoadListener listener);
}
