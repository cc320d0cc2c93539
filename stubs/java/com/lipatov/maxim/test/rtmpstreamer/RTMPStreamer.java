// Stand-in for the RTMP camera streaming library (com.lipatov.maxim.test.rtmpstreamer), which no
// registry serves: it keeps preview, streaming, camera, mute and quality state and sends no video.
package com.lipatov.maxim.test.rtmpstreamer;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class RTMPStreamer {
    private static final String TAG = "RTMPStreamer";

    private final List<ErrorListener> errorListeners = new ArrayList<ErrorListener>();
    private int width, height, fps, videoBitrate, audioBitrate;
    private int camera;
    private boolean preview, streaming, mute;

    public void Init(Context context, SurfaceView surfaceView, int width, int height, int fps,
                     int videoBitrate, int audioBitrate) {
        setVideoQuality(width, height, fps, videoBitrate, audioBitrate);
    }

    public void addErrorListener(ErrorListener listener) {
        errorListeners.add(listener);
    }

    public void setVideoQuality(int width, int height, int fps, int videoBitrate, int audioBitrate) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.videoBitrate = videoBitrate;
        this.audioBitrate = audioBitrate;
    }

    public void startPreview(int camera) {
        this.camera = camera;
        preview = true;
        Log.i(TAG, "preview camera " + camera + " " + width + "x" + height + "@" + fps);
    }

    public void stopPreview() {
        preview = false;
    }

    public boolean isPreview() {
        return preview;
    }

    public void changeCamera(int camera) {
        this.camera = camera;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void startStreaming(String url) {
        if (url == null) {
            for (ErrorListener l : errorListeners) l.onCannotConnect("no url");
            return;
        }
        streaming = true;
        Log.i(TAG, "streaming to " + url + " video " + videoBitrate + " audio " + audioBitrate + (mute ? " muted" : ""));
    }

    public void stopStreaming() {
        streaming = false;
    }

    public boolean isStreaming() {
        return streaming;
    }
}
