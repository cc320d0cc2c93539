/*
 * Exercises the main screen's lists and menus against the stub server: live translations, the
 * friends, favourites and ignore grids, conversations and threads, comet-driven updates, the ping
 * thread, logout and the guest view. Tests seed data through MainApi, TranslationApi and
 * Host.call, then sign in with home. They read what the lists show through rows and names, which
 * build each adapter row afresh and skip the loading row. Paging failures come from removing the
 * account's session on the server for one request and putting it back, so each screen must ask for
 * the same page again without losing or doubling rows. settle after each scroll runs the page
 * request.
 */
package com.garvovik.vichatter;

import static com.garvovik.vichatter.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvovik.vichatter.model.users.UserStatistics;
import com.garvovik.vichatter.services.comet.commands.HomeStatUpdateCommand;
import com.garvovik.vichatter.ui.friends.FriendsGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.MainApi;
import stubserver.State.Account;
import stubserver.State.Session;
import stubserver.StubServer;
import stubserver.TranslationApi;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    private StubServer server;
    /**
     * The server's main-API group, used to seed translations, friend lists and messages directly
     * on the server and to read them back.
     */
    private MainApi main;
    private TranslationListActivity act;

    @Before
    public void setUp() throws Exception {
        server = server();
        main = server.group(MainApi.class);
    }

    /** The rows a list or grid shows, its loading row left out. */
    private static List<View> rows(AdapterView<?> list) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            try {
                // The loading row's getItem throws IndexOutOfBoundsException. That is how it is
                // told apart from real rows.
                list.getAdapter().getItem(i);
            } catch (IndexOutOfBoundsException loadingRow) {
                continue;
            }
            // getView without a convertView builds a new row, independent of what is on screen.
            out.add(list.getAdapter().getView(i, null, list));
        }
        return out;
    }

    /** The texts the rows show: stream, friend or conversation name, message. */
    private static List<String> names(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            // Each row type carries one of these ids. Any that a row has add its text, in this
            // order.
            for (int id : new int[]{R.id.translation_list_item_streamname, R.id.friend_grid_item_name,
                    R.id.conversation_list_item_name, R.id.conversation_messages_list_item_message}) {
                if (row.findViewById(id) != null) out.add(((TextView) row.findViewById(id)).getText().toString());
            }
        }
        return out;
    }

    /** Taps the row showing the name and picks the context menu's entry (none if -1). */
    private static void tap(AdapterView<?> list, String name, int entry) {
        // The name's index is used as the row position, which holds while each row yields one
        // name.
        int i = names(list).indexOf(name);
        list.performItemClick(rows(list).get(i), i, i);
        settle();
        // The tap opens a context dialog, and clickOnItem picks its entry by position.
        if (entry >= 0) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(entry);
        settle();
    }

    /** Scrolls to the loading row while the session is gone, so the next page is refused, then shows the row again. */
    private void nextPageRefusedOnce(AdapterView<?> list) {
        // The removed session is kept so it can be put back unchanged.
        Session session = server.state.sessions.remove(prefs().getString("aid", null));
        // Scrolling to the last row, the loading row, asks for the next page, which the server
        // refuses without a session.
        list.setSelection(list.getCount() - 1);
        settle();
        // With the session restored, scrolling away and back to the end must ask for the same page
        // again.
        server.state.sessions.put(session.aid(), session);
        list.setSelection(0);
        settle();
        list.setSelection(list.getCount() - 1);
        settle();
    }

    /** Scrolls the thread down and back up to its loading row, as a reader does, until the row is gone. */
    private static void scrollUp(ListView thread) {
        for (int i = 0; i < 3; i++) {
            // Down to the end, then back to the top, where the thread's loading row sits.
            thread.setSelection(thread.getCount() - 1);
            settle();
            thread.setSelection(0);
            // laid out twice while the older page is on its way (the keyboard opening, a comet redraw)
            layOut(thread);
            layOut(thread);
            settle();
        }
    }

    // J9: the live list page by page, the gender filter, refresh.
    @Test
    public void translationsListPagesFiltersAndRefreshes() throws Exception {
        // 24 streams, with even i male, give 12 of each gender.
        for (int i = 0; i < 24; i++) {
            Account b = account("Host" + i);
            b.male = i % 2 == 0;
            main.live(b, "Live " + i, "communication");
        }
        act = home(account("Viewer"));
        ListView list = act.findViewById(R.id.translations_list);
        // The first page holds 20 of the 24.
        assertEquals(20, names(list).size());
        // After a refused and then retried next page, all 24 show.
        nextPageRefusedOnce(list);
        for (int i = 0; i < 24; i++) assertTrue(names(list).contains("Live " + i));

        // the filter is picked while a refresh is on its way: only the filter's streams show
        Menu genders = shadowOf(act).getOptionsMenu().getItem(2).getSubMenu();
        assertEquals("Girls", genders.getItem(1).getTitle());
        shadowOf(act).clickMenuItem(R.id.action_refresh_translation_list);
        // Stops with the refresh request still queued, so the filter is picked before that answer
        // arrives.
        settleUntil("translations.categoryGetTranslations");
        // Picks Girls. The settle below runs both the refresh and the filtered request.
        genders.performIdentifierAction(1, 0);
        settle();
        // 12 streams, all with odd i. "Live 0" (i = 0, male) is absent.
        assertEquals(12, names(list).stream().filter(n -> n.startsWith("Live ")).count());
        assertFalse(names(list).contains("Live 0"));

        Account late = account("Late");
        late.male = false;
        // A girl's stream added after filtering shows up on the next refresh under the same
        // filter.
        main.live(late, "Late live", "communication");
        shadowOf(act).clickMenuItem(R.id.action_refresh_translation_list);
        settle();
        assertTrue(names(list).contains("Late live"));
        // The server outlives the test, so this test's streams are removed to keep later lists to
        // their own data.
        main.translations.values().removeIf(t -> t.name.startsWith("Live ") || t.name.equals("Late live"));
    }

    // J11: the friends, favourites and ignore grids and their menus.
    @Test
    public void gridsAndTheirMenusChangeTheServersLists() throws Exception {
        Account a = account("Me");
        List<Account> o = new ArrayList<>();
        for (String name : new String[]{"Fred", "Fay", "Fanny", "Fox", "Ian", "Ida"}) o.add(account(name));
        // For i = 0 and 1: Fred and Fay become mutual friends, Fanny and Fox favourites, Ian and
        // Ida ignored.
        for (int i = 0; i < 2; i++) {
            main.list(a.id, MainApi.FRIENDS).add(o.get(i).id);
            main.list(o.get(i).id, MainApi.FRIENDS).add(a.id);
            main.list(a.id, MainApi.FAVORITES).add(o.get(2 + i).id);
            main.list(a.id, MainApi.IGNORED).add(o.get(4 + i).id);
        }
        act = home(a);

        // The menu_b2 tab shows the friends grid.
        click(act, R.id.menu_b2);
        AdapterView<?> friends = act.findViewById(R.id.friends_grid_view);
        assertEquals(List.of("Fred", "Fay"), names(friends));
        // Entry 3 on a friend ends the friendship on both sides and says so in a toast.
        tap(friends, "Fay", 3);
        assertEquals(act.getString(R.string.answer_delete_friend), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Fred"), names(friends));
        assertFalse(main.list(o.get(1).id, MainApi.FRIENDS).contains(a.id));
        // Entry 0 opens the friend's profile, with profile_id as a long.
        tap(friends, "Fred", 0);
        assertEquals(o.get(0).id, shadowOf(act).getNextStartedActivity().getLongExtra("profile_id", 0));

        click(act, R.id.menu_b3);
        AdapterView<?> favorites = act.findViewById(R.id.favorites_grid_view);
        assertEquals(List.of("Fanny", "Fox"), names(favorites));
        // Entry 2 on a favourite starts a screen that takes profile_id as a String.
        tap(favorites, "Fanny", 2);
        assertEquals(String.valueOf(o.get(2).id), shadowOf(act).getNextStartedActivity().getStringExtra("profile_id"));
        // Entry 3 removes the favourite.
        tap(favorites, "Fox", 3);
        assertEquals(act.getString(R.string.answer_remove_favorite), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Fanny"), names(favorites));
        assertEquals(Set.of(o.get(2).id), Set.copyOf(main.list(a.id, MainApi.FAVORITES)));

        ListView drawer = act.findViewById(R.id.left_drawer);
        // Drawer row 1 shows the ignore grid.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        settle();
        AdapterView<?> ignored = act.findViewById(R.id.ignor_grid_view);
        assertEquals(List.of("Ian", "Ida"), names(ignored));
        // Entry 1 lifts the ignore.
        tap(ignored, "Ian", 1);
        assertEquals(act.getString(R.string.answer_remove_ignor), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Ida"), names(ignored));
        assertEquals(Set.of(o.get(5).id), Set.copyOf(main.list(a.id, MainApi.IGNORED)));

        click(act, R.id.menu_b2);
        // Entry 1 on a friend shows the send-message panel.
        tap(friends, "Fred", 1);
        assertEquals(View.VISIBLE, act.findViewById(R.id.sendmessage_component).getVisibility());
    }

    // J11: a friends grid of three pages: after a refresh the next page is added, and a page that failed comes again.
    @Test
    public void friendsGridPagesAfterRefreshAndFailure() throws Exception {
        Account a = account("Me");
        // 101 friends, each a new account.
        for (int i = 0; i < 101; i++) main.list(a.id, MainApi.FRIENDS).add(account("F" + i).id);
        act = home(a);
        click(act, R.id.menu_b2);
        FriendsGrid friends = act.findViewById(R.id.friends_grid_view);
        // A reload without a refresh, then a scroll to the end, brings the grid to 100 names.
        friends.loadDataWithoutRefresh();
        settle();
        friends.setSelection(friends.getCount() - 1);
        settle();
        assertEquals(100, names(friends).size());
        nextPageRefusedOnce(friends);
        // The refused last page arrives on retry, making 101 with none doubled.
        assertEquals(101, names(friends).size());
    }

    // J12: a list of 101 conversations in three pages: after a silent refresh the next page is added, and a page
    // that failed comes again.
    @Test
    public void conversationsPagesAfterRefreshAndFailure() throws Exception {
        Account a = account("Me");
        // Each message comes from a new account, giving 101 conversations.
        for (int i = 0; i < 101; i++) main.post(account("C" + i), a, 0, "Hi");
        act = home(a);
        click(act, R.id.menu_b4);
        ListView convs = act.findViewById(R.id.conversations_list);
        // Opening the newest conversation and going back refreshes the list before the paging
        // starts.
        tap(convs, names(convs).get(0), -1);
        act.onBackPressed();
        settle();
        convs.setSelection(convs.getCount() - 1);
        settle();
        assertEquals(100, names(convs).size());
        nextPageRefusedOnce(convs);
        assertEquals(101, names(convs).size());
    }

    // J12: conversations, a thread, send (an empty message is refused), delete, friend requests answered, the thread menu.
    @Test
    public void conversationsThreadSendDeleteAndFriendRequests() throws Exception {
        Account a = account("Me"), b = account("Bea"), c = account("Cal"), d = account("Dan");
        List<String> all = new ArrayList<>();
        // 50 earlier messages plus "Hello Me" make 51 from Bea.
        for (int i = 1; i <= 50; i++) all.add("Earlier " + i);
        all.add("Hello Me");
        for (String m : all) main.post(b, a, 0, m);
        // Cal and Dan both send friend requests, and Cal also writes.
        call(c, "common.userFriendAdd", "userId=" + a.id);
        main.post(c, a, 0, "Hi Me");
        call(d, "common.userFriendAdd", "userId=" + a.id);
        act = home(a);
        // 54 unread: Bea's 51, Cal's message and the two friend requests.
        assertEquals("54", text(act, R.id.menu_unreadcount));

        click(act, R.id.menu_b4);
        ListView convs = act.findViewById(R.id.conversations_list), thread = act.findViewById(R.id.conversation_messages_list);
        // Newest conversation first.
        assertEquals(List.of("Dan", "Cal", "Bea"), names(convs));
        tap(convs, "Bea", -1);
        // The first page shows Bea's last 50 of 51 messages.
        assertEquals(all.subList(1, 51), names(thread));
        // Reading Bea's 51 leaves 3 unread.
        assertEquals("3", text(act, R.id.menu_unreadcount));
        // the older page is refused once (the session gone); then it comes in once, and the loading row goes
        Session session = server.state.sessions.remove(prefs().getString("aid", null));
        // Refused, since the session is gone.
        scrollUp(thread);
        server.state.sessions.put(session.aid(), session);
        scrollUp(thread);
        assertEquals(all, names(thread));
        // A count equal to the message total means no loading row remains.
        assertEquals(all.size(), thread.getCount());
        EditText edit = act.findViewById(R.id.chat_message_edit);
        // Whitespace-only text counts as an empty message.
        edit.setText("  ");
        click(act, R.id.chat_send_button);
        assertEquals(act.getString(R.string.action_sent_empty_message), ShadowToast.getTextOfLatestToast());
        edit.setText("Hi Bea");
        click(act, R.id.chat_send_button);
        all.add("Hi Bea");
        // Scrolled again so the thread shows the sent message at its end.
        scrollUp(thread);
        assertEquals(all, names(thread));
        // Bea has the one sent message unread, and her comet channel received a message event and
        // a stat update.
        assertEquals(1, main.unread(b));
        assertEquals(List.of("message", "messageStatUpdate"),
                server.comet.events(server.state.channel(b)).stream().map(e -> e.get("name")).toList());

        // The fourth options item holds the thread submenu and is visible while a thread is open.
        Menu threadMenu = shadowOf(act).getOptionsMenu().getItem(3).getSubMenu();
        assertTrue(shadowOf(act).getOptionsMenu().getItem(3).isVisible());
        // the server refuses a send (Bea ignores Me) and a delete (the session expired): each says so, the thread stays
        call(b, "common.userFriendChange", "accountId=" + a.id + "&friendTypeId=-1&action=add");
        edit.setText("Lost");
        click(act, R.id.chat_send_button);
        assertEquals("This user has restricted access", ShadowToast.getTextOfLatestToast());
        // Session removed, so the delete is refused.
        server.state.sessions.remove(session.aid());
        threadMenu.performIdentifierAction(R.id.action_conversationthread_delete, 0);
        settle();
        assertEquals("Your session has expired, please sign in again", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Dan", "Cal", "Bea"), names(convs));
        // the thread opened again while signed out: the profile refresh fails, and the screen keeps its profile
        act.onBackPressed();
        settle();
        tap(convs, "Bea", -1);
        // The session is back, so this delete removes Bea's conversation.
        server.state.sessions.put(session.aid(), session);
        threadMenu.performIdentifierAction(R.id.action_conversationthread_delete, 0);
        settle();
        assertEquals(List.of("Dan", "Cal"), names(convs));

        tap(convs, "Cal", -1);
        // Cal's friend request shows as the first row, above his message.
        assertEquals(List.of("Offers friendship", "Hi Me"), names(thread));
        // the request's row, reused for a plain message, shows no answer buttons
        View request = rows(thread).get(0);
        // The last message's row is built into the request's row as convertView, and its accept
        // button must be hidden again.
        assertEquals(View.GONE, thread.getAdapter().getView(thread.getCount() - 1, request, thread)
                .findViewById(R.id.conversation_messages_list_item_accept).getVisibility());
        rows(thread).get(0).findViewById(R.id.conversation_messages_list_item_accept).performClick();
        settle();
        // Accepting replaces the request text and adds Cal to Me's friends on the server.
        assertEquals(List.of("You are friends now", "Hi Me"), names(thread));
        assertTrue(main.list(a.id, MainApi.FRIENDS).contains(c.id));
        threadMenu.performIdentifierAction(R.id.action_conversationthread_go_to_profile, 0);
        // Go to profile passes profile_id as a long.
        assertEquals(c.id, shadowOf(act).getNextStartedActivity().getLongExtra("profile_id", 0));
        act.onBackPressed();
        settle();

        tap(convs, "Dan", -1);
        // Refusing replaces the request text and adds no friendship.
        rows(thread).get(0).findViewById(R.id.conversation_messages_list_item_refuse).performClick();
        settle();
        assertEquals(List.of("Declined your friendship"), names(thread));
        assertFalse(main.list(a.id, MainApi.FRIENDS).contains(d.id));
        threadMenu.performIdentifierAction(R.id.action_conversationthread_sendgift, 0);
        // Send gift passes profile_id as a String.
        assertEquals(String.valueOf(d.id), shadowOf(act).getNextStartedActivity().getStringExtra("profile_id"));
    }

    // J13: a message over comet reloads the list or the open thread and raises the badge, a stat update sets it;
    // the common.ping, sent at start and every 30 s until the screen is destroyed, which also drops its receivers.
    @Test
    public void homeEventsOverCometAndPing() throws Exception {
        Account a = account("Me"), b = account("Bea");
        main.post(account("Cal"), a, 0, "Earlier");
        // The threads alive before the screen, used to find the ping thread the screen starts.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Intent home = homeIntent(a);
        // The login time after sign-in. The ping sent at start must move it forward.
        long signedIn = a.lastLoginDate;
        // The sleep lets the ping's timestamp come strictly later.
        Thread.sleep(5);
        // Built by hand rather than through Host.start, to keep the controller for the pause, stop
        // and destroy below.
        ActivityController<TranslationListActivity> screen = Robolectric.buildActivity(TranslationListActivity.class, home).setup();
        act = screen.get();
        settle();
        // await is needed because the ping and comet answers come from other threads.
        assertTrue(await(() -> a.lastLoginDate > signedIn));
        ListView convs = act.findViewById(R.id.conversations_list), thread = act.findViewById(R.id.conversation_messages_list);
        // 1 unread: Cal's earlier message.
        assertEquals("1", text(act, R.id.menu_unreadcount));

        click(act, R.id.menu_b4);
        assertEquals(List.of("Cal"), names(convs));
        call(b, "home.messageSend", "accountId=" + a.id + "&text=Hi");
        // Bea's message reaches the screen over comet. The list reloads with Bea first and the
        // badge goes to 2.
        assertTrue(await(() -> names(convs).equals(List.of("Bea", "Cal")) && text(act, R.id.menu_unreadcount).equals("2")));
        server.comet.publish(server.state.channel(a), "home", "messageStatUpdate", Map.of("messagesUnread", 7));
        // A stat update sets the badge to the given number, 7, instead of adding to it.
        assertTrue(await(() -> text(act, R.id.menu_unreadcount).equals("7")));

        tap(convs, "Bea", -1);
        // Opening Bea's thread reads her message: 2 minus 1.
        assertEquals("1", text(act, R.id.menu_unreadcount));
        call(b, "home.messageSend", "accountId=" + a.id + "&text=Again");
        // With the thread open, a new comet message is appended to it and the badge goes back to
        // 2.
        assertTrue(await(() -> names(thread).equals(List.of("Hi", "Again")) && text(act, R.id.menu_unreadcount).equals("2")));

        // The ping thread is the new thread whose class name starts with TranslationListActivity's
        // name.
        Thread ping = Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t)
                && t.getClass().getName().startsWith(TranslationListActivity.class.getName())).findFirst().get();
        screen.pause().stop().destroy();
        // Destroying the screen ends the ping thread.
        assertTrue(await(() -> !ping.isAlive()));
        UserStatistics stat = new UserStatistics();
        stat.setMessagesUnread(9);
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(HomeStatUpdateCommand.COMMAND_TYPE).putExtra("stat", stat));
        settle();
        // The broadcast after destroy has no effect: the badge stays 2, since the receivers were
        // dropped.
        assertEquals("2", text(act, R.id.menu_unreadcount));
    }

    // J8: the drawer's Exit row: login.userLogout, stored credentials gone, the login screen.
    @Test
    public void drawerExitLogsOut() throws Exception {
        act = home(account("Me"));
        SharedPreferences prefs = act.getSharedPreferences("ViChatter", 0);
        String aid = prefs.getString("aid", null);
        ListView drawer = act.findViewById(R.id.left_drawer);
        // Drawer row 3 is Exit.
        drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
        settle();
        assertFalse(server.state.sessions.containsKey(aid));
        assertFalse(prefs.contains("aid") || prefs.contains("authenticated"));
        assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    // J3: a guest's main screen: the list without drawer, bottom menu or actions, and back from a translation.
    @Test
    public void guestMainScreen() throws Exception {
        TranslationApi translations = server.group(TranslationApi.class);
        translations.broadcast(account("Gil"), "Guest show");
        translations.broadcast(account("Gus"), "Guest talk");
        // A null account signs in as guest.
        act = home(null);
        ListView list = act.findViewById(R.id.translations_list);
        assertTrue(names(list).containsAll(List.of("Guest show", "Guest talk")));
        assertEquals(View.GONE, act.findViewById(R.id.fragment_menu).getVisibility());
        // For guests the drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) act.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
        assertEquals(0, shadowOf(act).getOptionsMenu().size());

        tap(list, "Guest show", -1);
        Intent watch = shadowOf(act).getNextStartedActivity();
        assertEquals(TranslationActivity.class.getName(), watch.getComponent().getClassName());
        // Returning from the translation screen with a result reloads the list.
        shadowOf(act).receiveResult(watch, 12345, new Intent());
        settle();
        assertTrue(names(list).contains("Guest talk"));
    }
}
