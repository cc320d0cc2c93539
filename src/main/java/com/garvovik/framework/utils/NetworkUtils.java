/*
 * Static network helpers: a connectivity check, lenient URI parsing, reading a whole stream into a
 * string, and downloading a bitmap. Parse, read and download failures are logged through
 * LoggerWrapper and returned as null instead of thrown, so callers must check for null.
 */
package com.garvovik.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garvovik.framework.logging.LoggerWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class NetworkUtils {
    private static final String TAG = NetworkUtils.class.getName();

    public static boolean isInternetEnabled(final Context ctx) {
        final ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as enabled; no active network gives false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static URI getURIFromString(final String url) {
        // Returns null for a malformed string, after logging.
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            LoggerWrapper.e(TAG, "", e);
        }
        return uri;
    }

    /**
     * Reads line by line and joins the lines with no separator, so "a\nb" becomes "ab". Null input
     * gives null, an empty stream gives "", and a read error gives null.
     */
    public static String getStringFromInputStream(final InputStream is) {
        String s = null;

        if (is != null) {
            BufferedReader br = null;
            StringBuilder sb = new StringBuilder();

            try {
                br = new BufferedReader(new InputStreamReader(is));

                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

            } catch (IOException e) {
                // a failed read yields null rather than partial content
                return s;
            } finally {
                if (br != null) {
                    try {
                        // Closing the reader also closes the given stream.
                        br.close();
                    } catch (IOException e) {
                        LoggerWrapper.e(TAG, "", e);
                    }
                }
            }

            s = sb.toString();
        }

        return s;
    }

    public static BitmapDrawable downloadImage(final String _url, final Context context) {
        URL url = null;
        InputStream in = null;
        BufferedInputStream buf = null;

        try {
            url = new URL(_url);
            in = url.openStream();

            buf = new BufferedInputStream(in);

            // decodeStream returns null for undecodable data, but the drawable is still built, so
            // HttpAsyncLoader can receive a drawable whose getBitmap is null.
            Bitmap bMap = BitmapFactory.decodeStream(buf);

            return new BitmapDrawable(context.getResources(), bMap);

        } catch (Exception e) {
            LoggerWrapper.e("Error reading file", e.toString());
        } finally {
            // The finally block runs after the return value is built, so the streams close on
            // success and on failure; close errors are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }
}
