/*
 * Drives the translation watching and broadcasting screens through Robolectric against StubServer.
 * The tests seed server state through the helpers, act as a user through the screens, and then
 * assert on both the UI and the TranslationApi and MainApi state. The helpers send requests as
 * other accounts, tap list rows, open row menus via AlertDialog shadows and move between
 * activities. One shared Instrumentation delivers lifecycle calls that the test runner does not
 * make on its own. Host's settle and await push asynchronous client work to completion before each
 * assertion.
 */
package com.garvovik.vichatter;

import static com.garvovik.vichatter.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.*;
import android.widget.*;

import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.ui.chat.ChatFragment;
import com.garvovik.vichatter.ui.translationslist.translations.TranslationItemView;
import com.garvovik.vichatter.utils.I18nStringsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.MainApi;
import stubserver.State.Account;
import stubserver.StubServer;
import stubserver.TranslationApi;

/** J10, J14-J17: watching a translation, its chat, and one's own broadcast, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class TranslationJobsTest {
    /**
     * Shared by all helpers to deliver pause, resume and stop by hand, since screens are switched
     * manually rather than by a real system.
     */
    private final Instrumentation system = new Instrumentation();
    private StubServer server;
    private TranslationApi tr;
    private MainApi main;

    @Before
    public void setUp() throws Exception {
        server = server();
        // The groups are looked up once per test, and the assertions read their fields directly,
        // such as users, messages, banned, complaints and translations.
        tr = server.group(TranslationApi.class);
        main = server.group(MainApi.class);
    }

    private TranslationApi.Chat own(Account a) {
        // Matches the author by reference, and get() throws when the account has no broadcast yet,
        // so call it only after a create button was clicked.
        return tr.chats.values().stream().filter(t -> t.live.author == a).findFirst().get();
    }

    /** Another account's request: joins the chat (translationGet) and says something there. */
    private void say(Account a, TranslationApi.Chat c, String text) throws Exception {
        // Joining first makes the account a chat participant before it posts. The text goes into
        // the query unencoded, so callers pass '+' for spaces: "Hi+from+Boris" shows up as "Hi
        // from Boris" in j10.
        call(a, "translations.instances.translationGet", "contextId=" + c.live.id);
        call(a, "externalchat.instances.chatMessageAdd", "contextId=" + c.live.id + "&type=common&text=" + text);
    }

    /** A broadcast whose stream the device can play, with a chat line from each viewer. */
    private TranslationApi.Chat broadcast(Account author, String name, Account... viewers) throws Exception {
        TranslationApi.Chat c = tr.broadcast(author, name);
        // Registers the stream URL with ShadowMediaPlayer as a 60000 ms clip with no preparation
        // delay. Without this, the shadow player treats the data source as unknown and the watch
        // screen could not start playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tr.streamUrl(c)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        for (Account v : viewers) say(v, c, "Hi+from+" + v.name);
        return c;
    }

    /** Leaves the screen for the one it started, as the system does (the left one pauses). */
    private Activity next(Activity from) throws Exception {
        // Pausing the departing activity first keeps the system's order, so whatever the list does
        // on pause runs before the next screen starts.
        system.callActivityOnPause(from);
        return Host.next(from);
    }

    private Activity tap(TranslationListActivity list, String name) throws Exception {
        ListView lv = (ListView) list.findViewById(R.id.translations_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is built fresh without a convertView, and only TranslationItemView rows are
            // matched by name. The method returns null when the click started nothing, for example
            // when a password dialog appears instead.
            View v = lv.getAdapter().getView(i, null, lv);
            if (v instanceof TranslationItemView && name.equals(((TranslationItemView) v).getTranslationInfo().getName())) {
                lv.performItemClick(v, i, i);
                settle();
                return shadowOf(list).peekNextStartedActivity() == null ? null : next(list);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String row(ListAdapter a, int i) {
        // Inflates a fresh row view with no parent and reads only its text view, so the assertions
        // compare the displayed string including its double-space separator.
        return ((TextView) a.getView(i, null, null).findViewById(R.id.chat_list_item_text)).getText().toString();
    }

    /** Opens a row's menu by its button and picks an item, as a user does; the item's title. */
    private static CharSequence rowMenu(ListAdapter a, int i, int button, int item) {
        a.getView(i, null, null).findViewById(button).performClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The title is read before clickOnItem because clicking dismisses the dialog. Returning it
        // lets j17 check that a toggle's label flips between calls.
        CharSequence title = ((MenuItem) menu.getAdapter().getItem(item)).getTitle();
        menu.clickOnItem(item);
        settle();
        return title;
    }

    private static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog has been shown; a dialog without a message yields the
        // string "null" through String.valueOf.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private static void send(Activity a, String text) {
        type(a, R.id.chat_message_edit, text);
        click(a, R.id.chat_send_button);
    }

    @Test
    public void j10OpenAndWatch() throws Exception {
        Account author = account("Anna"), me = account("Dima");
        TranslationApi.Chat c = broadcast(author, "Anna live", account("Boris"), account("Clara"));
        TranslationApi.Chat locked = broadcast(account("Egor"), "Egor private");
        locked.password = "secret";
        TranslationListActivity list = home(me);

        TranslationActivity watch = (TranslationActivity) tap(list, "Anna live");
        assertEquals("Anna live", watch.getActionBar().getTitle());
        MediaPlayer player = ReflectionHelpers.getField(watch.findViewById(R.id.streamView), "mMediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(tr.streamUrl(c)), shadowOf(player).getDataSource());
        ListAdapter chat = ((ListView) watch.findViewById(android.R.id.list)).getAdapter();
        // Two rows, one for each viewer line sent in broadcast().
        assertEquals(2, chat.getCount());
        assertEquals("Boris  Hi from Boris", row(chat, 0));
        assertEquals("Clara  Hi from Clara", row(chat, 1));
        assertTrue(c.users.contains(me.id));
        // A pause followed by a resume must not reload or duplicate the chat, so the count has to
        // stay at 2.
        system.callActivityOnPause(watch);
        system.callActivityOnResume(watch);
        assertEquals(2, chat.getCount());

        // Leaving only reaches the server after the pause and settle, and by then the viewer is no
        // longer in the chat's users.
        watch.onBackPressed();
        system.callActivityOnPause(watch);
        settle();
        assertFalse(c.users.contains(me.id));
        system.callActivityOnResume(list);
        // The locked room opens no screen on tap; the password prompt takes its place, so tap
        // returns null.
        assertNull(tap(list, "Egor private"));
        assertEquals(watch.getString(R.string.message_translation_password), dialog());
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("secret");
        // Confirming with the right password starts the watch screen, and the viewer joins the
        // locked chat.
        confirm();
        TranslationActivity second = (TranslationActivity) next(list);
        assertEquals("Egor private", second.getActionBar().getTitle());
        assertTrue(locked.users.contains(me.id));
    }

    @Test
    public void j14StreamChat() throws Exception {
        Account boris = account("Boris"), me = account("Dima"), anna = account("Anna");
        TranslationApi.Chat c = broadcast(anna, "Anna chat", boris);
        Activity watch = tap(home(me), "Anna chat");
        ListAdapter chat = ((ListView) watch.findViewById(android.R.id.list)).getAdapter();

        // Whitespace-only text is refused on the device with a toast; the server's message list
        // stays at 3, which shows that nothing was sent.
        send(watch, "   ");
        assertEquals("Вы не можете отправить пустое сообщение", ShadowToast.getTextOfLatestToast());
        assertEquals(3, c.messages.size());

        send(watch, "Hello all");
        // Index 3 is the first message after the three already stored, so it must be the one just
        // sent.
        assertEquals("Hello all", c.messages.get(3).get("text"));
        assertTrue(await(() -> chat.getCount() == 2));
        assertEquals("Dima  Hello all", row(chat, 1));
        say(account("Clara"), c, "Yo");
        // Clara's join notice and her message each add a row, taking the count from 2 to 4.
        assertTrue(await(() -> chat.getCount() == 4));
        assertEquals("Clara joins the chat", row(chat, 2));
        assertEquals("Clara  Yo", row(chat, 3));
        call(anna, "externalchat.instances.chatUserBan", "contextId=" + c.live.id + "&params=" + me.id);
        // After the author bans this viewer over the API, the server refuses the send, and the
        // toast shows the E_DENIED error string.
        send(watch, "Still here"); // refused to a banned viewer
        assertEquals(I18nStringsHelper.getErrorString(watch, StubServer.E_DENIED), ShadowToast.getTextOfLatestToast());

        // Row 0 is Boris's line; picking menu item 0 and confirming leaves Boris with one unread
        // entry in MainApi.
        rowMenu(chat, 0, R.id.chat_list_item_menubutton, 0);
        confirm();
        assertEquals(1, main.unread(boris));
        // Item 2 finishes the screen with RESULT_GO_TO_PROFILE and the row author's id as
        // profile_id.
        rowMenu(chat, 0, R.id.chat_list_item_menubutton, 2);
        assertEquals(TranslationActivity.RESULT_GO_TO_PROFILE, shadowOf(watch).getResultCode());
        assertEquals(boris.id, shadowOf(watch).getResultIntent().getLongExtra("profile_id", 0));
        assertTrue(watch.isFinishing());
    }

    @Test
    public void j15FavouriteFriendAndClose() throws Exception {
        Account author = account("Anna"), me = account("Dima");
        TranslationApi.Chat c = broadcast(author, "Anna fav", account("Boris"), account("Clara"));
        TranslationActivity watch = (TranslationActivity) tap(home(me), "Anna fav");
        Menu menu = shadowOf(watch).getOptionsMenu();

        // The first options item adds the author to favorites on the server and confirms this with
        // a toast.
        watch.onOptionsItemSelected(menu.getItem(0));
        settle();
        assertTrue(main.list(me.id, MainApi.FAVORITES).contains(author.id));
        assertEquals(watch.getString(R.string.answer_add_favorite), ShadowToast.getTextOfLatestToast());
        watch.onOptionsItemSelected(menu.findItem(R.id.action_add_friends));
        confirm();
        assertEquals(1, main.unread(author));

        call(author, "translations.instances.translationBroadcastRemove", "contextId=" + c.live.id);
        // When the author removes the broadcast, the watching client shows the closed message; it
        // arrives asynchronously, hence await.
        assertTrue(await(() -> watch.getString(R.string.message_translation_closed).equals(dialog())));
        confirm();
        assertTrue(watch.isFinishing());
        assertFalse(c.users.contains(me.id));
    }

    /** Own broadcast from the main screen's create item through to its stop. */
    @Test
    public void j16OwnBroadcast() throws Exception {
        Account me = account("Olga");
        TranslationListActivity list = home(me);
        list.onOptionsItemSelected(shadowOf(list).getOptionsMenu().findItem(R.id.action_create_translation));
        MyTranslationActivity my = (MyTranslationActivity) next(list);
        EditText name = (EditText) my.findViewById(R.id.stream_name_edit);
        // Before anything is created, the name field is prefilled with the account name plus the
        // suffix "'s translation".
        assertEquals("Olga's translation", name.getText().toString());
        // nothing to edit before the broadcast exists
        assertFalse(shadowOf(my).getOptionsMenu().findItem(R.id.action_edit_stream_settings).isVisible());
        click(my, R.id.stream_create_button);

        TranslationApi.Chat c = own(me);
        assertTrue(c.broadcasting);
        // The chat's live record and MainApi's entry must be the same object, so the broadcast is
        // registered by reference.
        assertSame(c.live, main.translations.get(c.live.id));
        Object streamer = ReflectionHelpers.getField(my, "mOstream");
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(streamer, "isStreaming"));
        assertEquals("Olga's translation", my.getActionBar().getTitle());
        // Fragment "f1" holds the chat and "f2" holds the participants; only one of them is
        // visible at a time.
        Fragment chat = my.getFragmentManager().findFragmentByTag("f1"), users = my.getFragmentManager().findFragmentByTag("f2");
        assertTrue(chat.isVisible());
        say(account("Boris"), c, "Hi");
        assertTrue(await(() -> ((ChatFragment) chat).getListAdapter().getCount() == 2));

        Menu menu = shadowOf(my).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_edit_stream_settings).isVisible());
        my.onOptionsItemSelected(menu.findItem(R.id.action_change_camera));
        // Switching the camera moves the streamer's camera index from its start value to 1.
        assertEquals(1, (int) ReflectionHelpers.getField(streamer, "camera"));
        my.onOptionsItemSelected(menu.findItem(R.id.action_microphone_mute));
        assertTrue(ReflectionHelpers.<Boolean>getField(streamer, "mute"));
        // The first toggle shows the participants list with two entries, and the second toggle
        // brings the chat back.
        my.onOptionsItemSelected(menu.findItem(R.id.action_showhide_users));
        settle();
        assertTrue(users.isVisible());
        assertEquals(2, ((ListFragment) users).getListAdapter().getCount());
        my.onOptionsItemSelected(menu.findItem(R.id.action_showhide_users));
        settle();
        assertTrue(chat.isVisible());

        my.onOptionsItemSelected(menu.findItem(R.id.action_edit_stream_settings));
        name.setText("Renamed");
        // In edit mode the create button saves instead, and the new name reaches both the server
        // record and the title bar.
        click(my, R.id.stream_create_button);
        assertEquals("Renamed", c.live.name);
        assertEquals("Renamed", my.getActionBar().getTitle());
        assertTrue(chat.isVisible());

        my.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        confirm();
        assertTrue(my.isFinishing());
        // Closing the broadcast completes only after a manual pause and stop, then settle. After
        // that the chat is closed and removed from MainApi, the owner has left, and
        // translationClose is the first comet event on translations-<id>.
        system.callActivityOnPause(my);
        system.callActivityOnStop(my);
        settle();
        assertTrue(c.closed);
        assertNull(main.translations.get(c.live.id));
        assertFalse(c.users.contains(me.id));
        assertEquals("translationClose", server.comet.events("translations-" + c.live.id).get(0).get("name"));
    }

    /** A save or a broadcast add that the server refuses (the session ended) closes the progress dialog. */
    @Test
    public void j16RefusedStepsCloseTheProgressDialog() throws Exception {
        Account me = account("Olga");
        UserSession session = signIn(me);
        // Started directly with a session, bypassing the list, so each refused step can be set up
        // in isolation.
        MyTranslationActivity my = start(MyTranslationActivity.class, new Intent().putExtra("userSession", session));
        click(my, R.id.stream_create_button);
        my.onOptionsItemSelected(shadowOf(my).getOptionsMenu().findItem(R.id.action_edit_stream_settings));
        type(my, R.id.stream_name_edit, "Renamed");
        // Removing the session from server state makes the next save fail with E_SESSION. The name
        // stays unchanged, and the progress dialog must still be dismissed.
        server.state.sessions.remove(session.getAid());
        click(my, R.id.stream_create_button);
        assertEquals("Olga's translation", own(me).live.name);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(I18nStringsHelper.getErrorString(my, StubServer.E_SESSION), ShadowToast.getTextOfLatestToast());

        session = signIn(me);
        my = start(MyTranslationActivity.class, new Intent().putExtra("userSession", session));
        my.findViewById(R.id.stream_create_button).performClick();
        // Runs only until the broadcast add request is pending, so removing the session now makes
        // that exact request fail. The streamer must then stop.
        settleUntil("translations.instances.translationBroadcastAdd");
        server.state.sessions.remove(session.getAid());
        settle();
        assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(ReflectionHelpers.getField(my, "mOstream"), "isStreaming"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(I18nStringsHelper.getErrorString(my, StubServer.E_SESSION), ShadowToast.getTextOfLatestToast());
    }

    /** Participants of one's own broadcast: listed, banned and unbanned; the chat row's complain and ban. */
    @Test
    public void j17Participants() throws Exception {
        Account me = account("Olga"), boris = account("Boris"), clara = account("Clara");
        MyTranslationActivity my = start(MyTranslationActivity.class, new Intent().putExtra("userSession", signIn(me)));
        click(my, R.id.stream_create_button);
        TranslationApi.Chat c = own(me);
        say(boris, c, "Hi");
        say(clara, c, "Hey");
        ListAdapter chat = ((ChatFragment) my.getFragmentManager().findFragmentByTag("f1")).getListAdapter();
        assertTrue(await(() -> chat.getCount() == 4));

        // Row 3 is Clara's message; menu item 4 records a complaint about Clara under the owner's
        // id.
        rowMenu(chat, 3, R.id.chat_list_item_menubutton, 4);
        assertEquals(java.util.List.of(clara.id), tr.complaints.get(me.id));
        // Item 3 followed by confirm bans Clara, and the ban notice arrives as a fifth row.
        rowMenu(chat, 3, R.id.chat_list_item_menubutton, 3);
        confirm();
        assertTrue(c.banned.contains(clara.id));
        assertTrue(await(() -> chat.getCount() == 5));
        assertEquals("Clara is banned from the chat", row(chat, 4));

        my.onOptionsItemSelected(shadowOf(my).getOptionsMenu().findItem(R.id.action_showhide_users));
        settle();
        ListAdapter users = ((ListFragment) my.getFragmentManager().findFragmentByTag("f2")).getListAdapter();
        // Three participant rows are shown, and the row at index 1 belongs to Boris.
        assertEquals(3, users.getCount());
        assertEquals("Boris, уровень: 1", ((TextView) users.getView(1, null, null)
                .findViewById(R.id.chat_participant_item_text)).getText().toString());
        // Participant menu item 0 toggles the ban, and its title read before each click shows the
        // label changing once Boris is banned.
        assertEquals("Заблокировать", rowMenu(users, 1, R.id.chat_participant_item_menubutton, 0));
        assertTrue(c.banned.contains(boris.id));
        assertEquals("Разблокировать", rowMenu(users, 1, R.id.chat_participant_item_menubutton, 0));
        assertFalse(c.banned.contains(boris.id));
    }
}
