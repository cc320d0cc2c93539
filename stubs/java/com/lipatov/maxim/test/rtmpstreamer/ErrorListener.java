// Stand-in for the RTMP streaming library's error callback (com.lipatov.maxim.test.rtmpstreamer),
// which no registry serves.
package com.lipatov.maxim.test.rtmpstreamer;

import android.content.Context;

public abstract class ErrorListener {
    protected final Context context;

    public ErrorListener(Context context) {
        this.context = context;
    }

    public abstract void onCannotConnect(String msg);

    public abstract void onError(String msg);
}
