/*
 * Keeps a long-polling loop against a comet server for a set of channels and hands each non-empty
 * reply to a response processor. subscribe replaces the channel list and starts a background task,
 * unless one is already running. That task keeps building a URL from the server base, the channels
 * and the processor's last tag and time, opens a GET connection, reads the body as a string and
 * passes it on. unsubscribe clears the channels, drops the isRunning flag the loop checks, and
 * disconnects the current connection. The processor owns the tag and time, so each poll resumes
 * after the last accepted event.
 */
package com.garvovik.vichatter.services.comet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.garvovik.framework.logging.LoggerWrapper;
import com.garvovik.framework.utils.NetworkUtils;
import com.garvovik.vichatter.VichatterApplicationContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CometApiManager {

    private static final String TAG = CometApiManager.class.getName();

    /**
     * Applied as both the connect and the read timeout, in milliseconds, so each is capped at 50
     * seconds.
     */
    private static final int CONNECTION_TIMEOUT = 50000;

    /**
     * Looked up from the application context on the first URL build and kept afterwards; channel
     * names are appended straight after it.
     */
    private String cometServer;

    private Context context;

    /**
     * Replaced by every poll, so it always holds the latest connection, which is the one
     * unsubscribe disconnects.
     */
    private HttpURLConnection connection;

    /**
     * Guarded by this object's lock: subscribe and unsubscribe change it and constructCometURL
     * iterates it, and all three are synchronized.
     */
    private List<String> channels = new ArrayList<String>();

    /**
     * Volatile because callers of subscribe and unsubscribe write it while the background loop
     * reads it on each pass.
     */
    private volatile boolean isRunning = false;

    private CometResponseProcessor responseProcessor;

    /**
     * Building the processor here restores the saved tag and time, so the first poll continues
     * from the last stored position.
     */
    public CometApiManager(Context context) {
        this.context = context;
        responseProcessor = new CometResponseProcessor(this.context);
    }

    /**
     * The id is handed to every command the processor dispatches.
     */
    public void setTranslationId(String tId) {
        responseProcessor.setTranslationId(tId);
    }

    /**
     * Method which subscribes to the channels passed in the method
     *
     * @param cNames
     * @throws RemoteException
     */
    public synchronized void subscribe(List<String> cNames) throws RemoteException {
        // Replaces rather than merges: the previous channels are dropped first, and an empty list
        // still starts a poll with no channel path.
        channels.clear();
        for (String cName : cNames) {
            Log.i(TAG, "subscribeToChannels: " + cName);
            channels.add(cName);
        }
        // If a loop is already running it keeps going and picks up the new channels on its next
        // pass, because the URL is rebuilt every time.
        callCometServer();
    }

    /**
     * Method which unsubscribes from the comet server
     *
     * @throws RemoteException
     */
    public synchronized void unsubscribe() throws RemoteException {
        Log.i(TAG, "unsubscribeFromChannels");
        channels.clear();
        // The loop checks this flag only between requests, so clearing it alone does not end a
        // poll already waiting on the server.
        isRunning = false;
        if (connection != null) {
            // can't call this in the main thread!
            new Thread() {
                public void run() {
                    // Aborts the pending read so the poll loop reaches its isRunning check and
                    // exits.
                    connection.disconnect();
                }
            }.start();
        }
    }

    protected void callCometServer() {
        // The flag also guards against a second task; only unsubscribe sets it back to false.
        if (!isRunning) {
            isRunning = true;
            new CometRequestTask().execute();
        } else {
            Log.i(TAG, "=== callCometServer() failed, isRunning is true, task is already running.");
        }
    }

    private InputStream inputStreamForUrl(URL url) throws IOException {
        InputStream stream = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // optional default is GET
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(CONNECTION_TIMEOUT);
            connection.connect();
            // An HTTP error status makes getInputStream throw, so that case also ends in the catch
            // below.
            stream = connection.getInputStream();
        } catch (Exception exception) {
            // a failed request yields a null stream
        }

        return stream;
    }

    /**
     * Channels a and b with tag 5 give cometServer + "a/b/?tag=5". The stored time is appended,
     * URL-encoded, as "&time=..." only once one has been saved. Synchronized with subscribe and
     * unsubscribe, so the poll loop reads the channel list whole.
     */
    private synchronized String constructCometURL() {
        StringBuilder sb = new StringBuilder();
        // Resolved here so the application context is queried only when the base is still unknown.
        checkCometServerUrl();
        sb.append(cometServer);
        for (String channel : channels) {
            sb.append(channel).append("/");
        }
        sb.append("?tag=").append(responseProcessor.getTag());

        if (responseProcessor.getoTime() != null) {
            sb.append("&time=" + URLEncoder.encode(responseProcessor.getoTime()));
        }
        return sb.toString();
    }

    private void checkCometServerUrl() {
        if (cometServer == null) {
            // The cast requires the app's Application class to be VichatterApplicationContext.
            VichatterApplicationContext applicationContext = (VichatterApplicationContext) context
                    .getApplicationContext();
            cometServer = applicationContext.getQueueUrl();
        }
    }

    /**
     * Runs the poll loop on an AsyncTask background thread; its String result is always null and
     * it publishes no progress.
     */
    class CometRequestTask extends AsyncTask<Void, Long, String> {

        @Override
        protected String doInBackground(Void ... params) {
            Log.i(TAG, "=== Starting AsyncTask for COMET requests.");
            while (isRunning) {
                try {
                    if (!isRunning) {
                        Log.i(TAG, "Exit calling comet server, isRunning was set as false");
                        return null;
                    }

                    // Rebuilt every pass from the current channels and the tag and time the
                    // processor accepted from the previous reply.
                    String url = constructCometURL();
                    InputStream is = inputStreamForUrl(new URL(url));

                    String response = NetworkUtils.getStringFromInputStream(is);

                    // A null or empty body is skipped and the next pass starts at once, with no
                    // delay between attempts.
                    if (response != null && !response.isEmpty()) {
                        responseProcessor.processResultFromServer(response);
                    } else {
                        Log.i(TAG, "TASK response is null, skipping result processing...");
                    }

                    // Checked after processing so a reply that arrives during unsubscribe does not
                    // lead to another request.
                    if (!isRunning) {
                        Log.i(TAG, "Exit calling comet server, isRunning was set as false");
                        return null;
                    }
                } catch (Exception e) {
                    // Any failure, such as a JSON or date parse error from the processor, is
                    // logged and the loop carries on while isRunning stays true.
                    LoggerWrapper.e(TAG, "", e);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            System.out.println("cancelled: " + result);
        }
    }
}
