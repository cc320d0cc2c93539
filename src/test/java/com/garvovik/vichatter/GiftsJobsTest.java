package com.garvovik.vichatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.services.billing.VichatterBilling;
import com.garvovik.vichatter.ui.presents.PresentsActivity;
import com.garvovik.vichatter.ui.presents.PresentsList;
import com.garvovik.vichatter.ui.presents.PresentsListAdapter;
import com.garvovik.vichatter.utils.I18nStringsHelper;
import com.garvovik.vichatter.utils.billing.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GiftsJobsTest {

    /** Opens the gift screen for the receiver as its callers do, picks the category's gift at the row and confirms. */
    private static PresentsActivity send(StubServer server, State.Account sender, State.Account receiver, int category, int row) {
        UserSession session = new UserSession();
        session.setAid(server.state.open(sender).aid());
        session.setId(sender.id);
        PresentsActivity activity = Host.start(PresentsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PresentsActivity.class).putExtra("userSession", session).putExtra("profile_id", String.valueOf(receiver.id))
                .putExtra("name", receiver.name));
        Menu menu = shadowOf(activity).getOptionsMenu(), categories = menu.getItem(0).getSubMenu();
        assertEquals(3, categories.size());
        assertTrue(menu.performIdentifierAction(R.id.present_categories, 0));
        assertTrue(categories.performIdentifierAction(categories.getItem(category).getItemId(), 0));
        Host.settle();
        PresentsList list = activity.findViewById(R.id.presents_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        return activity;
    }

    // J27: categories from shop.gifts, the second one chosen, a gift picked and confirmed: common.userGiftbuy.
    @Test
    public void sendGiftFromSecondCategory() throws Exception {
        StubServer server = Host.server();
        State.Account sender = server.state.create(null, null, "Sender"), receiver = server.state.create(null, null, "Receiver");
        sender.gold = 100;
        PresentsActivity activity = send(server, sender, receiver, 1, 1);

        assertEquals("Подарок для Receiver", activity.getActionBar().getTitle().toString());
        PresentsListAdapter shown = (PresentsListAdapter) ((PresentsList) activity.findViewById(R.id.presents_list)).getAdapter();
        assertEquals("Candy Cake", shown.getItems().get(0).getName() + " " + shown.getItems().get(1).getName());
        assertEquals("Подарок отправлен", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(60, sender.gold);
        JsonNode profile = StubServer.JSON.valueToTree(server.state.profile(receiver, receiver));
        assertEquals("Cake", profile.at("/bestGifts/0/gift/name").asText());
        assertEquals("Sender", profile.at("/bestGifts/0/sender/name").asText());
        assertEquals(1, profile.at("/statistics/giftsReceived").asInt());
    }

    // Too little gold: the error text shows, the screen stays open, nothing changes hands.
    @Test
    public void giftCostingMoreThanTheGoldIsRefused() throws Exception {
        StubServer server = Host.server();
        State.Account sender = server.state.create(null, null, "Poor"), receiver = server.state.create(null, null, "Friend");
        sender.gold = 10;
        I18nStringsHelper.setLocale(RuntimeEnvironment.getApplication()); // as the login screen does
        PresentsActivity activity = send(server, sender, receiver, 2, 0);

        assertEquals("Not enough gold", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(10, sender.gold);
        assertEquals(0, StubServer.JSON.valueToTree(server.state.profile(receiver, receiver)).get("bestGifts").size());
    }

    // J28, driven as MyProfileEditActivity does (onCreate: new + init; button: refresh + buyCredit), as that
    // screen does not open here yet. The stand-in answers unpaid; a purchase the test made paid reaches
    // payments.googlePlay.pay, which credits the product's gold.
    @Test
    public void buyCreditsUnpaidThenPaid() throws Exception {
        StubServer server = Host.server();
        State.Account buyer = server.state.create(null, null, "Buyer");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VichatterBilling billing = new VichatterBilling(activity, server.state.open(buyer).aid());
        billing.init();
        buy(billing, activity);
        assertEquals(0, buyer.gold);

        IabHelper.setNextPurchasePaid("250_credits");
        buy(billing, activity);
        assertEquals(250, buyer.gold);
    }

    private static void buy(VichatterBilling billing, Activity activity) {
        billing.refresh();
        billing.buyCredit(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Покупка золота", shadowOf(dialog).getTitle().toString());
        ListView choice = (ListView) shadowOf(dialog).getView();
        assertEquals("250 кредитов", ((TextView) choice.getAdapter().getView(1, null, choice).findViewById(R.id.creditCount)).getText().toString());
        choice.performItemClick(null, 1, 1);
        Host.settle();
    }
}
