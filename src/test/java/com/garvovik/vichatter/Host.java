/*
 * Test-side host shared by all the job tests. It holds one stub server in a static field, runs the
 * app's queued REST service intents by hand, and offers helpers that open screens, sign in and
 * drive views the way the app's own callers do. Requests do not run on their own here: settle
 * turns a tap into a finished server round trip by draining started services, running each
 * RestHttpService inline and idling the main looper between them. server() must come first,
 * because account, intent and call all read the static server. The sign-in helpers store the same
 * application state and preferences the login flow stores, so later screens find a session.
 */
package com.garvovik.vichatter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.garvovik.framework.network.HttpRequestData;
import com.garvovik.framework.network.RestHttpService;
import com.garvovik.vichatter.apifunctions.ApiParametersBuilder;
import com.garvovik.vichatter.apifunctions.ApiResultParser;
import com.garvovik.vichatter.model.users.UserProfile;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.ui.profile.ProfileActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stubserver.State;
import stubserver.StubServer;

/** The host's part of a run: the backend replacement, the started services, the main looper. */
public final class Host {
    /**
     * Static so later server() calls reuse it rather than starting another server.
     */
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
        // Reassigned on every call, not only on first start, so the field always holds this
        // server's address.
        ApiParametersBuilder.baseUrl = server.baseUrl();
        return server;
    }

    /** Runs every started RestHttpService intent and idles the main looper until nothing is pending. */
    public static void settle() {
        settleUntil(null);
    }

    /** As settle, but stops before the request for the given API function. */
    public static void settleUntil(String function) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Idling first lets a tap's handlers enqueue their service intents before the queue is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Loops until no started service is left. The intent is only peeked here, so a stop below
        // leaves it queued for a later settle.
        for (Intent intent; (intent = app.peekNextStartedService()) != null; ) {
            HttpRequestData data = intent.getParcelableExtra("EXTRA_HTTP_DATA");
            // Matches "/function/" in the URL. For example,
            // settleUntil("translations.categoryGetTranslations") returns at a URL containing
            // "/translations.categoryGetTranslations/" without taking that intent off the queue.
            if (function != null && data != null && data.url.contains("/" + function + "/")) {
                return;
            }
            // Dequeued only now, after the stop check.
            app.getNextStartedService();
            // Started services other than RestHttpService are dequeued without running.
            if (RestHttpService.class.getName().equals(intent.getComponent().getClassName())) {
                // handleIntent runs the request inline on the test thread instead of a service
                // worker thread.
                Robolectric.buildIntentService(RestHttpService.class, intent).create().handleIntent();
            }
            // Idling after each request delivers its answer. The answer may start further
            // requests, which this same loop then picks up.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Measures and lays the view out on a 480x800 screen, as a layout pass does. */
    public static void layOut(View view) {
        // EXACTLY specs force 480x800 whatever the view asks for. layout then places it at the
        // origin with that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** Waits up to 10 s for what arrives from other threads (comet), settling meanwhile. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Checks roughly every 50 ms. A condition that is already true returns after the first
        // settle, without sleeping.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        // Returns false after 10 s rather than throwing, so the caller asserts on the result.
        return false;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible. settle then lets the screen's
        // first requests finish before the test looks at it.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity consumes the intent, so each call moves on to the next started
        // activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** A fresh account of the test's own (a login of its own, password "pw"). */
    public static State.Account account(String name) {
        // Appending nanoTime to the lowercased name makes each login unique, so accounts never
        // clash on the server shared across tests.
        return server.state.create(name.toLowerCase() + System.nanoTime(), "pw", name);
    }

    /** A server call on the account's behalf (the other side of a job): the whole answer. */
    public static JsonNode call(State.Account a, String function, String query) throws Exception {
        // Opens a new server session for the account and passes its aid as sid. The request goes
        // straight over HTTP, bypassing the app.
        return StubServer.JSON.readTree(get(function + "/?sid=" + server.state.open(a).aid() + "&" + query));
    }

    private static String get(String query) throws Exception {
        // A plain HTTP GET on the server's base URL. try-with-resources closes the stream even
        // when reading fails.
        try (InputStream in = new URL(server.baseUrl() + "/" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static <T> T result(String query, Class<T> type) throws Exception {
        // Parsed with the app's own ApiResultParser, so the result type matches what the app would
        // read.
        return new ApiResultParser<T>(app(), get(query)).getResultObject(type);
    }

    /** Signs in (login.userLogin, common.userLoginGet; null: as guest) and keeps what LoginCallBackActivity keeps. */
    public static UserSession signIn(State.Account a) throws Exception {
        // A null account logs in with guest=true instead of login and password.
        UserSession session = result(a == null ? "login.userLogin/?guest=true"
                : "login.userLogin/?login=" + a.login + "&password=" + a.password, UserSession.class);
        // The session's aid is the sid for the profile request.
        UserProfile profile = result("common.userLoginGet/?sid=" + session.getAid(), UserProfile.class);
        // Queue URL and profile are stored on the application object for the screens that follow.
        app().setQueueUrl(profile.getQueueUrl());
        app().setUserProfile(profile);
        // Guests store nothing, so a guest run leaves no aid in the preferences. commit writes
        // synchronously.
        if (a != null) prefs().edit().putBoolean("authenticated", true).putString("aid", session.getAid()).putLong("id", a.id).commit();
        return session;
    }

    /** Signs in and opens the main screen as LoginCallBackActivity does. */
    public static TranslationListActivity home(State.Account a) throws Exception {
        return start(TranslationListActivity.class, homeIntent(a));
    }

    /** Signs in and gives the main screen's intent, as LoginCallBackActivity makes it. */
    public static Intent homeIntent(State.Account a) throws Exception {
        UserSession session = signIn(a);
        // The profile extra is the one signIn just stored on the application.
        return new Intent(app(), TranslationListActivity.class)
                .putExtra("userSession", session).putExtra("userProfile", app().getUserProfile());
    }

    /** A screen's intent carrying a new server session of the account, as its callers pass it. */
    public static Intent intent(Class<?> type, State.Account a) {
        // The session is built locally around a server-side open, without any login request.
        UserSession session = new UserSession();
        // Each call opens another server session for the account.
        session.setAid(server.state.open(a).aid());
        session.setId(a.id);
        return new Intent(app(), type).putExtra("userSession", session);
    }

    /** Opens the viewer's ProfileActivity on the owner's profile, as the friends grid and chat menus do. */
    public static ProfileActivity profile(State.Account viewer, State.Account owner) {
        // profile_id goes in as a long here, whereas the gift screen receives it as a String.
        return start(ProfileActivity.class, intent(ProfileActivity.class, viewer).putExtra("profile_id", owner.id));
    }

    public static VichatterApplicationContext app() {
        return (VichatterApplicationContext) RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        // The app's "ViChatter" preferences file. Mode 0 is MODE_PRIVATE.
        return app().getSharedPreferences("ViChatter", 0);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the view and settles. */
    public static void click(Activity a, int id) {
        // performClick runs the listener synchronously. settle then finishes whatever requests it
        // started.
        a.findViewById(id).performClick();
        settle();
    }

    /** Picks the options menu item and settles. */
    public static void menu(Activity a, int id) {
        // The shadow dispatches the item as a menu selection on the activity.
        shadowOf(a).clickMenuItem(id);
        settle();
    }

    /** Presses the latest dialog's positive button and settles. */
    public static void confirm() {
        // Acts on the dialog shown most recently, so this must follow the action that opens the
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
