/*
 * Runs the sign-in, registration, guest, code, forgotten-password, VK and logout journeys against
 * the stub server. It asserts on started intents, toasts, stored preferences and the server's
 * session and account state. setUp fetches the shared server for each test, and screens are
 * started through Host. The local signIn types credentials into the login screen and clicks; main
 * checks that the main screen was started and returns the profile it carries. Started intents are
 * read with consuming calls, so each read moves on to the next started activity.
 */
package com.garvovik.vichatter;

import static com.garvovik.vichatter.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.garvovik.framework.network.HttpRequestData;
import com.garvovik.vichatter.model.users.UserProfile;
import com.garvovik.vichatter.ui.profile.ProfileActivity;
import com.garvovik.vichatter.utils.ExceptionHandler;
import com.garvovik.vichatter.utils.I18nStringsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.State;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // server() also gives this test its own AsyncTask executor.
        server = server();
    }

    private static void clickText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Finds views by their visible text, so buttons without a known id can be pressed. The
        // first match is taken.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        settle();
    }

    private static LoginActivity signIn(String login, String password) {
        // Started with no intent, as a launcher start would be.
        LoginActivity screen = start(LoginActivity.class, null);
        type(screen, R.id.loginEditText, login);
        type(screen, R.id.passwordEditText, password);
        click(screen, R.id.loginButton);
        // click has already settled, so the login request and its answer are finished when this
        // returns.
        return screen;
    }

    /** The profile the main screen was started with (extras userSession and userProfile). */
    private static UserProfile main(Activity from) {
        // Consumes the intent, so a second call on the same activity reads the next started
        // activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(TranslationListActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("userSession"));
        return (UserProfile) next.getSerializableExtra("userProfile");
    }

    /** An account registered by phone; its SMS code is its password. */
    private State.Account account(String phone, String name) {
        // Created without a password. The password is then set to the SMS code the server sends to
        // the phone.
        State.Account a = server.state.create(phone, null, name);
        a.phone = phone;
        // sendCode returns the code, which the server also records in its sms map.
        a.password = server.state.sendCode(phone);
        return a;
    }

    @Test
    public void j1StartShowsLoginScreenThenSignsInWithStoredSession() {
        LoginActivity first = signIn("alice", "alice123");
        // Nothing was stored yet, so this first start shows the form.
        assertTrue(first.findViewById(R.id.loginButton).isShown());
        main(first);
        // The stored aid is kept so its server session can be removed further down.
        String aid = prefs().getString("aid", null);

        // A second start with stored credentials reaches the main screen without any typing.
        LoginActivity again = start(LoginActivity.class, null);
        assertEquals("Alice", main(again).getName());
        // Signing in with the stored session left the account marked online on the server.
        assertTrue(server.state.accounts.get(1001L).online);

        // a session the server no longer knows (213) drops the stored credentials
        server.state.sessions.remove(aid);
        LoginActivity stale = start(LoginActivity.class, null);
        assertEquals("Your session has expired, please sign in again", ShadowToast.getTextOfLatestToast());
        // Both stored keys are gone after the refusal.
        assertFalse(prefs().contains("aid") || prefs().contains("authenticated"));
        // The screen restarts itself instead of going to the main screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j2SignInWithLoginAndPassword() {
        // A wrong password gives a toast and a fresh login screen, and stores nothing.
        LoginActivity wrong = signIn("bob", "wrong");
        assertEquals("Wrong login or password", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(wrong).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs().contains("aid"));

        // the password goes in the request's body, not in its URL
        LoginActivity screen = start(LoginActivity.class, null);
        type(screen, R.id.loginEditText, "bob");
        type(screen, R.id.passwordEditText, "bob123");
        // Clicked without settle, so the queued request can be inspected before it runs.
        screen.findViewById(R.id.loginButton).performClick();
        // peek leaves the intent queued for the settle below.
        HttpRequestData sent = shadowOf(app()).peekNextStartedService().getParcelableExtra("EXTRA_HTTP_DATA");
        assertFalse(sent.url.contains("bob123"));
        settle();
        UserProfile bob = main(screen);
        assertEquals("Bob", bob.getName());
        // The profile's queue URL points at the server's comet path.
        assertTrue(bob.getQueueUrl().startsWith(server.baseUrl() + "/comet/"));
        // The stored aid resolves on the server to the same account id the preferences hold.
        assertEquals(1002, server.state.bySid(prefs().getString("aid", null)).id);
        assertEquals(1002, prefs().getLong("id", 0));
    }

    @Test
    public void j3GuestFromLoginRegistrationAndCodeScreens() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.fastRegistration);
        Activity registration = next(login);
        // The code screen is started directly with a phone extra instead of through the
        // registration flow.
        Activity code = start(RegistrationCodeActivity.class, new Intent().putExtra("login", "+79990000000"));
        // The same guest link is clicked on each screen. Each must open the main screen with a
        // guest profile that the server also marks as guest.
        for (Activity a : new Activity[]{login, registration, code}) {
            click(a, R.id.guestText);
            UserProfile guest = main(a);
            assertTrue(guest.isGuest());
            assertTrue(server.state.accounts.get(guest.getId()).guest);
        }
        // Guest sign-in stores no aid.
        assertFalse(prefs().contains("aid"));
    }

    @Test
    public void j4RegisterWithAgreement() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.fastRegistration);
        Activity reg = next(login);
        type(reg, R.id.mobileEditText, "+79161112233");
        type(reg, R.id.nickEditText, "Newbie");
        // not sent before the agreement is accepted: the agreement screen opens instead
        clickText(reg, reg.getString(R.string.registerbutton_title));
        // No account exists for that phone yet.
        assertNull(server.state.find("+79161112233"));
        assertEquals(AgreementActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        ((EditText) reg.findViewById(R.id.nickEditText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent asked = shadowOf(reg).peekNextStartedActivityForResult().intent;
        Activity agreement = next(reg);
        click(agreement, R.id.ButtonAgree);
        assertTrue(agreement.isFinishing());
        // The agreement's result is delivered by hand, since Robolectric does not route results
        // back on its own.
        shadowOf(reg).receiveResult(asked, shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
        // The accepted agreement ticks the box on the registration screen.
        assertTrue(((CheckBox) reg.findViewById(R.id.agreeCheckBox)).isChecked());

        // while offline, the error arrives with the screen paused: shown on the next resume, not on later ones
        ConnectivityManager net = reg.getSystemService(ConnectivityManager.class);
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no active network info the device has no connection.
        shadowOf(net).setActiveNetworkInfo(null);
        Instrumentation host = ShadowInstrumentation.getInstrumentation();
        // Paused before the click, so the error arrives while the screen is not resumed.
        host.callActivityOnPause(reg);
        clickText(reg, reg.getString(R.string.registerbutton_title));
        host.callActivityOnResume(reg);
        // The error is shown on this resume, bringing the test's toast count to 2. The next pause
        // and resume must not show it again.
        assertEquals(2, ShadowToast.shownToastCount());
        host.callActivityOnPause(reg);
        host.callActivityOnResume(reg);
        assertEquals(2, ShadowToast.shownToastCount());
        // Restores the network info saved above.
        shadowOf(net).setActiveNetworkInfo(online);

        clickText(reg, reg.getString(R.string.registerbutton_title));
        State.Account a = server.state.find("+79161112233");
        assertEquals("Newbie", a.name);
        // The registered account's password is the code that went out by SMS to its phone.
        assertEquals(a.password, server.state.sms.get(a.phone));
        assertEquals(a.id, prefs().getLong("id", 0));
        // Registration starts another screen, which in turn starts the main screen with the new
        // account's profile.
        assertEquals("Newbie", main(next(reg)).getName());
    }

    @Test
    public void j5SignInWithCode() {
        // The phone number also serves as the login.
        State.Account a = account("+79162223344", "Coder");
        Activity code = start(RegistrationCodeActivity.class, new Intent().putExtra("login", a.phone));
        // The SMS code, stored as the account's password, is typed as the code.
        type(code, R.id.registrationCodeEditText, a.password);
        click(code, R.id.loginButton);
        assertEquals("Coder", main(code).getName());
        assertEquals(a.id, server.state.bySid(prefs().getString("aid", null)).id);
    }

    @Test
    public void j6ForgottenPassword() throws Exception {
        State.Account a = account("+79163334455", "Forgetful");
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.forgotPasswordText);
        Activity forgot = next(login);
        type(forgot, R.id.login, a.phone);
        click(forgot, R.id.loginButton);
        Activity code = next(forgot);
        // The first pending code is kept. sms is cleared so that only the repeated request's code
        // is found there.
        String first = a.pendingCode;
        server.state.sms.clear();
        click(code, R.id.request_code_repeat);
        // a new code went out by SMS and is the pending one
        assertEquals(a.pendingCode, server.state.sms.get(a.phone));

        // the repeated request replaced the first code
        type(code, R.id.forgotPasswordCodeEditText, first.equals(a.pendingCode) ? "x" : first);
        click(code, R.id.confirmButton);
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());

        String sent = a.pendingCode;
        type(code, R.id.forgotPasswordCodeEditText, sent);
        click(code, R.id.confirmButton);
        assertEquals("Forgetful", main(code).getName());
        // Confirming the pending code makes it the account's new password.
        assertEquals(sent, a.password);
    }

    @Test
    public void j7SignInWithVk() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        // The VK button is found by its text.
        clickText(login, "VK");
        Intent asked = shadowOf(login).peekNextStartedActivityForResult().intent;
        Activity vk = next(login);
        // the run plays VK's redirect after its user signed in
        WebView web = vk.findViewById(R.id.webview);
        // vkAuthorize prepares the server for VK user 777 and returns the code that the redirect
        // carries in its fragment.
        String redirect = "http://oauth.vk.com/blank.html#code=" + server.state.vkAuthorize("777");
        // true means the client handled the redirect itself instead of loading it. The screen then
        // finishes with its result.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        assertTrue(vk.isFinishing());
        // Delivered by hand, as with the agreement screen.
        shadowOf(login).receiveResult(asked, shadowOf(vk).getResultCode(), shadowOf(vk).getResultIntent());
        settle();
        UserProfile user = main(login);
        assertEquals("VK user 777", user.getName());
        // The account is linked through the social key "vk:" plus the VK user id.
        assertEquals("vk:777", server.state.accounts.get(user.getId()).social);
    }

    @Test
    public void j8LogoutFromOwnProfileMenuEndsOnLoginScreen() throws Exception {
        LoginActivity login = signIn("alice", "alice123");
        String aid = prefs().getString("aid", null);
        Activity home = next(login);
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Drawer row 0 opens the user's own profile.
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        Activity profile = next(home);
        assertTrue(profile instanceof ProfileActivity);
        // Runs the profile's logout menu handler. The settle below finishes the logout request.
        assertTrue(shadowOf(profile).getOptionsMenu().performIdentifierAction(R.id.logout, 0));
        settle();
        assertFalse(server.state.sessions.containsKey(aid));
        // Logout removes the server session and all three stored keys.
        assertFalse(prefs().contains("aid") || prefs().contains("authenticated") || prefs().contains("id"));
        Activity shown = next(profile);
        assertTrue(shown instanceof LoginActivity);
        // The login screen shown after logout starts nothing, since no credentials are stored.
        assertNull(shadowOf(shown).getNextStartedActivity());
        assertTrue(shown.findViewById(R.id.loginButton).isShown());
    }

    @Test
    public void j29ErrorTextsFromLocaleAssetsAndExceptionHandler() {
        // The app's ExceptionHandler is the default handler for uncaught exceptions.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        // With Russian qualifiers, an empty password yields the Russian-language error text below.
        RuntimeEnvironment.setQualifiers("ru");
        signIn("alice", "");
        assertEquals("Заполните все поля", ShadowToast.getTextOfLatestToast());
        // Puts back English qualifiers and reapplies the helper's locale for what follows.
        RuntimeEnvironment.setQualifiers("en-rUS");
        I18nStringsHelper.setLocale(RuntimeEnvironment.getApplication());
    }
}
