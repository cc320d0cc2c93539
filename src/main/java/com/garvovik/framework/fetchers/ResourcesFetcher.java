package com.garvovik.framework.fetchers;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * This class controls fetching data which could represent all kind of data: Data, images, etc. 
 * Type of data is depending on concrete implementation of IResourceLoader and IResourceAdapter 
 * specified in constructor.
 */
public class ResourcesFetcher<L extends IResourceLoader, A extends IResourceAdapter> {

    private L loader;
    private A adapter;
    private boolean useMemoryCache = false;
    private boolean useDiskCache = false;
    private LruCache<String, BitmapDrawable> mMemoryCache;

    /**
     * Specifies resources loader and adapter.
     * @param loader responsible for loading of resources
     * @param adapter for updating Android UI with loaded resources
     */
    public ResourcesFetcher(L loader, A adapter) {
        this.loader = loader;
        this.adapter = adapter;
    }

    /**
     * Set using of memory cache for fetched resources.
     * @param useMemoryCache true - if user wants to use memory cache
     */
    public void setUseMemoryCache(boolean useMemoryCache) {
        this.useMemoryCache = useMemoryCache;
    }

    /**
     * Set using of disk cache for fetched resources.
     * @param useDiskCache true - if user wants to use disk cache
     */
    public void setUseDiskCache(boolean useDiskCache) {
        this.useDiskCache = useDiskCache;
    }

    public L getLoader() {
        return this.loader;
    }

    public A getAdapter() {
        return this.adapter;
    }

    /**
     * Starts resources fetching
     */
    public void fetch() {
        // Each fetch sets a new listener, replacing any earlier one on the loader. The adapter is
        // updated on whatever thread the loader calls onFinishLoading from.
        ResourceLoaderOnLoadListener listener = new ResourceLoaderOnLoadListener() {

            @Override
            public void onFinishLoading(Object data) {
                adapter.updateUI(data);
            }
        };
        // The listener is set before startLoad, so a loader that finishes synchronously still
        // finds it.
        loader.setOnLoadListener(listener);
        loader.startLoad();
    }
}
