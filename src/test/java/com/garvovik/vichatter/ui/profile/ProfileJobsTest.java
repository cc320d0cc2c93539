/*
 * Exercises ProfileActivity and related screens against the stub server. It covers viewing
 * another's and one's own profile, the foreign-profile menu, applying abilities, buying accounts,
 * and MyProfileActivity's purchase and menu. Each test seeds accounts, lists and media on the
 * server directly, drives the UI, then checks both the views and the server state. tappedEarly,
 * toggle, achievement, getString and strip are shared, and MediaJobsTest uses strip and getString.
 */
package com.garvovik.vichatter.ui.profile;

import static com.garvovik.vichatter.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.garvovik.vichatter.LoginActivity;
import com.garvovik.vichatter.MyTranslationActivity;
import com.garvovik.vichatter.R;
import com.garvovik.vichatter.TranslationActivity;
import com.garvovik.vichatter.model.shop.abilities.ItemsFromShopAbilities;
import com.garvovik.vichatter.model.translations.Translation;
import com.garvovik.vichatter.model.users.UserAbilities;
import com.garvovik.vichatter.model.users.UserBestAchievements;
import com.garvovik.vichatter.ui.friends.FriendsGrid;
import com.garvovik.vichatter.ui.friends.FriendsGridAdapter;
import com.garvovik.vichatter.ui.presents.PresentsActivity;
import com.garvovik.vichatter.utils.I18nStringsHelper;
import com.garvovik.vichatter.utils.billing.IabHelper;
import com.garvovik.vichatter.model.users.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubserver.MainApi;
import stubserver.ProfileApi;
import stubserver.State;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    // J18: another's profile (data, strips, grids, friends grid), then one's own.
    @Test
    public void viewProfile() throws Exception {
        StubServer server = server();
        State.Account viewer = account("Viewer"), owner = account("Olga");
        owner.male = false;
        owner.birthday = new int[]{1, 2, 2000};
        owner.countryName = "Russia";
        owner.cityName = "Kazan";
        viewer.gold = 200;
        ProfileApi profiles = server.group(ProfileApi.class);
        File f = File.createTempFile("photo", ".png");
        profiles.addPhoto(owner, MediaJobsTest.png(f, 1));
        profiles.addPhoto(owner, MediaJobsTest.png(f, 2));
        profiles.addVideo(owner, System.currentTimeMillis());
        MainApi main = server.group(MainApi.class);
        // Friendship is written in both directions, which is why the menu offers the remove-friend
        // title.
        main.list(owner.id, MainApi.FRIENDS).add(viewer.id);
        main.list(viewer.id, MainApi.FRIENDS).add(owner.id);
        main.list(viewer.id, MainApi.FAVORITES).add(owner.id);
        call(viewer, "common.userGiftbuy", "userId=" + owner.id + "&giftId=1");
        // Buying a gift and executing abilities before the screen opens fills the gifts strip and
        // the abilities grid. The execute call must return error code 0.
        assertEquals(0, call(viewer, "common.userAbilitiesExecute", "userId=" + owner.id + "&abilities=1,4").at("/error/code").asInt());

        ProfileActivity a = profile(viewer, owner);
        assertEquals("Olga", text(a, R.id.name));
        // Location is shown as city, then country.
        assertEquals("Kazan, Russia", text(a, R.id.geo_location));
        assertEquals(owner.id + "", text(a, R.id.account_id));
        assertEquals("1 1 1", text(a, R.id.friends) + " " + text(a, R.id.subscribers) + " " + text(a, R.id.level));
        assertEquals("Фото (2)", text(a, R.id.photo_horizontal_name));
        assertEquals(2, strip(a, R.id.photo_horizontal));
        assertEquals(1, strip(a, R.id.video_horizontal));
        assertEquals(1, strip(a, R.id.best_gifts_horizontal));
        GridView achievements = a.findViewById(R.id.grid_achievements), abilities = a.findViewById(R.id.grid_abilities);
        // Each achievement shows its name and count. Here the counts equal the two photos and the
        // one video seeded above.
        assertEquals("Photographer x2, Broadcaster x1", achievement(achievements, 0) + ", " + achievement(achievements, 1));
        assertEquals("pig sheep", ((UserAbilities) abilities.getAdapter().getItem(0)).getId() + " "
                + ((UserAbilities) abilities.getAdapter().getItem(1)).getId());
        Menu menu = shadowOf(a).getOptionsMenu();
        assertEquals(getString(R.string.action_remove_friends), menu.findItem(R.id.profile_add_friends).getTitle());
        assertTrue(!menu.findItem(R.id.profile_view_translation).isVisible());

        click(a, R.id.friends);
        FriendsGrid friends = a.findViewById(R.id.friends_grid_view_foreign);
        assertEquals(android.view.View.VISIBLE, friends.getVisibility());
        assertEquals("Viewer", ((FriendsGridAdapter) friends.getAdapter()).getItems().get(0).getName());
        // Reloading from the server must keep the same first friend in the grid.
        friends.loadDataWithoutRefresh();
        settle();
        assertEquals("Viewer", ((FriendsGridAdapter) friends.getAdapter()).getItems().get(0).getName());

        // On the own profile, the photo strip counts three: the add tile plus the two photos.
        ProfileActivity own = tappedEarly(owner, owner, R.id.buy_account, R.id.abilities_applying);
        assertEquals(3, strip(own, R.id.photo_horizontal));
        assertTrue(shadowOf(own).getOptionsMenu().findItem(R.id.profile_edit) != null);
        // A friend's profile opened from the own grid asks for a message: it reaches the own profile's caller.
        click(own, R.id.friends);
        FriendsGrid grid = own.findViewById(R.id.friends_grid_view_foreign);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ProfileActivity friend = (ProfileActivity) next(own);
        menu(friend, R.id.profile_write_message);
        // The friend's result is handed back with receiveResult, because Robolectric does not
        // deliver results between activities by itself.
        shadowOf(own).receiveResult(friend.getIntent(), shadowOf(friend).getResultCode(), shadowOf(friend).getResultIntent());
        // The own profile passes the request on: it sets RESULT_MESSAGE with the friend's id,
        // which is the viewer, and finishes.
        assertEquals(ProfileActivity.RESULT_MESSAGE, shadowOf(own).getResultCode());
        assertEquals(viewer.id, shadowOf(own).getResultIntent().getLongExtra("profile_id", 0));
        assertTrue(own.isFinishing());
    }

    // J19: another's profile menu: favourite, ban, remove and add friend, translation, gift, message.
    @Test
    public void foreignProfileMenu() throws Exception {
        StubServer server = server();
        State.Account me = account("Me"), other = account("Other");
        MainApi main = server.group(MainApi.class);
        main.list(me.id, MainApi.FRIENDS).add(other.id);
        main.list(other.id, MainApi.FRIENDS).add(me.id);
        // The other account creates a translation and starts broadcasting it. The view-translation
        // item then opens that translation, with its id passed as a serializable extra.
        int id = call(other, "translations.translationAdd", "name=Live&category=music").get("result").asInt();
        call(other, "translations.instances.translationBroadcastCreate", "contextId=" + id);
        call(other, "translations.instances.translationBroadcastAdd", "contextId=" + id);
        ProfileActivity a = tappedEarly(me, other, R.id.profile_add_favorites, R.id.profile_view_translation,
                R.id.abilities_applying, R.id.profile_sendgift, R.id.present_account, R.id.profile_write_message, R.id.profile_banuser);
        // None of the early taps may start an activity or finish the screen.
        assertTrue(shadowOf(a).getNextStartedActivity() == null && !a.isFinishing());
        Menu menu = shadowOf(a).getOptionsMenu();

        menu(a, R.id.profile_add_favorites);
        assertTrue(main.list(me.id, MainApi.FAVORITES).contains(other.id));
        // Adding a favourite switches the first menu item's icon to ic_action_important.
        assertEquals(R.drawable.ic_action_important, shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());
        menu(a, R.id.profile_banuser);
        assertTrue(main.list(me.id, MainApi.IGNORED).contains(other.id));
        assertEquals(getString(R.string.action_unbanuser), menu.findItem(R.id.profile_banuser).getTitle());
        // The first tap removes the existing friendship. The second only sends a request, which is
        // reported by a toast.
        menu(a, R.id.profile_add_friends);
        assertTrue(!main.list(me.id, MainApi.FRIENDS).contains(other.id));
        menu(a, R.id.profile_add_friends);
        assertEquals("Запрос на дружбу отправлен.", ShadowToast.getTextOfLatestToast());

        menu(a, R.id.profile_view_translation);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(TranslationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id + "", ((Translation) started.getSerializableExtra("translation")).getId());
        menu(a, R.id.profile_sendgift);
        started = shadowOf(a).getNextStartedActivity();
        assertEquals(PresentsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(other.id + " Other", started.getStringExtra("profile_id") + " " + started.getStringExtra("name"));
        menu(a, R.id.profile_write_message);
        // Write-message opens no chat itself. It returns RESULT_MESSAGE with the other account's
        // id to the caller and finishes.
        assertEquals(ProfileActivity.RESULT_MESSAGE, shadowOf(a).getResultCode());
        assertEquals(other.id, shadowOf(a).getResultIntent().getLongExtra("profile_id", 0));
        assertTrue(a.isFinishing());
    }

    // J24: abilities chosen on another's profile (a locked one refused) and applied.
    @Test
    public void applyAbilities() throws Exception {
        server();
        State.Account me = account("Caster"), other = account("Target");
        me.gold = 100;
        ProfileActivity profile = profile(me, other);
        shadowOf(profile).clickMenuItem(R.id.abilities_applying);
        AbilitiesApplyingActivity a = (AbilitiesApplyingActivity) next(profile);
        ListView list = a.findViewById(R.id.shop_abilities_list);
        assertEquals(4, list.getAdapter().getCount());

        toggle(list, "pig", 0);
        toggle(list, "silence", 2);
        // Button 2 of the silence row is locked, and the refusal toast names level 4.
        assertEquals("Нужен уровень 4 или выше", ShadowToast.getTextOfLatestToast());
        toggle(list, "vampire", 1);
        toggle(list, "sheep", 1); // a type of two
        // The summary shows a cost of 80 and experience of 32 for the accepted choices.
        assertEquals("Стоимость: 80", text(a, R.id.abilitites_coast));
        assertEquals("Опыт: 32", text(a, R.id.abilitites_experience));
        click(a, R.id.button_apply_abilities);

        // Gold drops by exactly the shown cost, 100 − 80 = 20, and experience rises by the shown
        // 32.
        assertEquals(20, me.gold);
        assertEquals(32, me.experience);
        ProfileActivity after = (ProfileActivity) next(a);
        assertEquals(2, ((GridView) after.findViewById(R.id.grid_abilities)).getAdapter().getCount());
    }

    // J25: an account presented from another's profile, then one bought for oneself; too dear an offer refused.
    @Test
    public void buyAccount() throws Exception {
        server();
        State.Account me = account("Buyer"), friend = account("Friend");
        me.gold = 200;
        I18nStringsHelper.setLocale(app()); // as the login screen does
        ProfileActivity a = profile(me, friend);
        menu(a, R.id.present_account);
        AlertDialog offers = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("120 кредитов", ((TextView) offers.findViewById(R.id.second_item_price)).getText().toString());
        offers.findViewById(R.id.secondItemLayout).performClick();
        settle();
        // The second offer costs 120, so making the friend elite leaves 200 − 120 = 80 gold.
        assertEquals(ProfileActivity.ELITE_ACCAUNT, friend.accountType);
        assertEquals(80, me.gold);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Friend"));

        ProfileActivity own = profile(me, me);
        menu(own, R.id.buy_account);
        offers = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        offers.findViewById(R.id.thirdItemLayout).performClick();
        settle();
        // The third offer is refused with the server's message. The first offer then succeeds and
        // charges 50, leaving 80 − 50 = 30.
        assertEquals("Not enough gold", ShadowToast.getTextOfLatestToast());
        offers.findViewById(R.id.firstItemLayout).performClick();
        settle();
        assertEquals(ProfileActivity.ELITE_ACCAUNT, me.accountType);
        assertEquals(30, me.gold);
    }

    // J26: MyProfileActivity as the host starts it; a credit purchase checked out; its menu.
    @Test
    public void myProfile() throws Exception {
        StubServer server = server();
        State.Account me = account("Mary");
        me.gold = 10;
        me.cityName = "Minsk";
        me.countryName = "Belarus";
        Intent intent = intent(MyProfileActivity.class, me);
        MyProfileActivity a = start(MyProfileActivity.class, intent);
        assertEquals("Mary Minsk, Belarus 10", text(a, R.id.name) + " " + text(a, R.id.cityCountry) + " " + text(a, R.id.bonus));

        // The Play store's part: the user pays, and the billing helper reports the purchase.
        IabHelper.setNextPurchasePaid("250_credits");
        a.mHelper.launchPurchaseFlow(a, "250_credits", 10001, a.mPurchaseFinishedListener);
        settle();
        // The paid purchase adds 250 credits to the 10 already held, giving 260.
        assertEquals(260, me.gold);
        assertEquals("Покупка совершена успешно", ShadowToast.getTextOfLatestToast());

        shadowOf(a).clickMenuItem(R.id.my_profile_edite);
        assertEquals(MyProfileEditActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.my_profile_create_translation);
        assertEquals(MyTranslationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        String aid = ((UserSession) intent.getSerializableExtra("userSession")).getAid();
        // The session id goes into preferences before logout. The test then expects the server
        // session with that id removed and the login screen started.
        prefs().edit().putString("aid", aid).commit();
        menu(a, R.id.my_profile_exite);
        assertTrue(!server.state.sessions.containsKey(aid));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the profile, taps the menu items before the host has run its profile request, then lets it arrive. */
    static ProfileActivity tappedEarly(State.Account viewer, State.Account owner, int... items) {
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class,
                intent(ProfileActivity.class, viewer).putExtra("profile_id", owner.id)).setup().get();
        for (int id : items) shadowOf(a).clickMenuItem(id);
        settle();
        return a;
    }

    /** Taps the n-th button of the ability type's row. */
    @SuppressWarnings("unchecked")
    static void toggle(ListView list, String type, int n) {
        // Scans every row. A row's item is a list of abilities of one type, identified by its
        // first element, and every matching row is clicked.
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (((List<ItemsFromShopAbilities>) list.getAdapter().getItem(p)).get(0).getType().equals(type)) {
                ((ViewGroup) list.getAdapter().getView(p, null, list)).getChildAt(n + 1).performClick();
            }
        }
    }

    static String achievement(GridView grid, int i) {
        UserBestAchievements shown = (UserBestAchievements) grid.getAdapter().getItem(i);
        return shown.getName() + " x" + shown.getCount();
    }

    static String getString(int id) {
        return app().getString(id);
    }

    /** Number of items in a profile strip. */
    static int strip(android.app.Activity a, int id) {
        HorizontalScrollView h = a.findViewById(id);
        // Counts the children two levels below the scroll view. On the own profile this count
        // includes the add tile.
        return ((ViewGroup) ((ViewGroup) h.getChildAt(0)).getChildAt(0)).getChildCount();
    }
}
