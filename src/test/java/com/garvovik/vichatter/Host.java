package com.garvovik.vichatter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garvovik.framework.network.RestHttpService;
import com.garvovik.vichatter.apifunctions.ApiParametersBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The host's part of a run: the backend replacement, the started services, the main looper. */
public final class Host {
    private static StubServer server;

    /**
     * Starts the backend replacement once and points the app at it. Each test gets its own AsyncTask
     * threads, since the activities of earlier tests are never paused and keep their comet loops.
     */
    public static StubServer server() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        if (server == null) {
            server = StubServer.start();
        }
        ApiParametersBuilder.baseUrl = server.baseUrl();
        return server;
    }

    /** Runs every started RestHttpService intent and idles the main looper until nothing is pending. */
    public static void settle() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            if (RestHttpService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(RestHttpService.class, intent).create().handleIntent();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits up to 10 s for what arrives from other threads (comet), settling meanwhile. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(type, intent);
    }
}
