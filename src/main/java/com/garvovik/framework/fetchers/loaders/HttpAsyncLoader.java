/*
 * Downloads an image from a URL off the main thread and reports it to a single listener. The
 * caller sets the URL, may register a listener, then calls startLoad. startLoad runs a background
 * task that fetches the image through NetworkUtils.downloadImage using the stored context. On the
 * UI thread the result, which may be null, goes to the listener.
 */
package com.garvovik.framework.fetchers.loaders;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.garvovik.framework.fetchers.IResourceLoader;
import com.garvovik.framework.fetchers.ResourceLoaderOnLoadListener;
import com.garvovik.framework.utils.NetworkUtils;

public class HttpAsyncLoader implements IResourceLoader {
    private Context context;
    private ResourceLoaderOnLoadListener listener;
    private String url;

    public HttpAsyncLoader(Context currContext) {
        this.context = currContext;
    }

    public void setUrl(String value) {
        url = value;
    }

    /**
     * Each call starts a new task with the url held at that moment; an unset url makes the
     * download fail and the listener gets null.
     */
    @Override
    public void startLoad() {
        //download the image
        new BitmapWorkerTask().execute(url);
    }

    @Override
    public void setOnLoadListener(ResourceLoaderOnLoadListener callback) {
        listener = callback;
    }

    private class BitmapWorkerTask extends AsyncTask<String, Void, BitmapDrawable> {

        protected BitmapDrawable doInBackground(String... param) {
            String url = param[0];
            System.out.println("=== IMAGE DOWNLOADER start: " + url);
            return NetworkUtils.downloadImage(url, context);
        }

        // Once the bitmap is downloaded, hand it to the listener
        protected void onPostExecute(BitmapDrawable bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null && bitmap.getBitmap() != null)
                System.out.println("=== IMAGE DOWNLOADER finish: " + bitmap.getBitmap().getWidth());
            // The listener is read when the task finishes, so one set after startLoad but before
            // completion still gets the result.
            if (listener != null)
                listener.onFinishLoading(bitmap);
        }
    }
}
