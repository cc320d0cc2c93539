/*
 * Drives the gift screen and the credit purchase dialog through Robolectric against the stub
 * backend, then checks both what the screen shows and the server state the job leaves behind. Each
 * test gets the server and fresh accounts from Host and sets the sender's gold directly on the
 * server account. It then walks the menus with send or buy. Assertions read toasts, whether the
 * activity is finishing, the account's gold and the receiver's profile as the server serializes
 * it. Host.settle follows every UI action so queued REST intents run and their callbacks reach the
 * main looper before anything is asserted.
 */
package com.garvovik.vichatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.garvovik.vichatter.ui.presents.PresentsActivity;
import com.garvovik.vichatter.ui.presents.PresentsList;
import com.garvovik.vichatter.ui.presents.PresentsListAdapter;
import com.garvovik.vichatter.utils.I18nStringsHelper;
import com.garvovik.vichatter.utils.billing.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GiftsJobsTest {

    /** Opens the gift screen for the receiver as its callers do, picks the category's gift at the row and confirms. */
    private static PresentsActivity send(State.Account sender, State.Account receiver, int category, int row) {
        // The receiver's id goes in as a String extra and its name as "name". The userSession
        // extra comes from Host.intent, which opens a fresh server session for the sender.
        PresentsActivity activity = Host.start(PresentsActivity.class, Host.intent(PresentsActivity.class, sender)
                .putExtra("profile_id", String.valueOf(receiver.id)).putExtra("name", receiver.name));
        // The options menu's first item carries the category submenu, and the stub serves exactly
        // three categories.
        Menu menu = shadowOf(activity).getOptionsMenu(), categories = menu.getItem(0).getSubMenu();
        assertEquals(3, categories.size());
        // The categories item is opened first and the category is then picked by position, as a
        // user taps them. Both calls return true only when a handler took the item.
        assertTrue(menu.performIdentifierAction(R.id.present_categories, 0));
        assertTrue(categories.performIdentifierAction(categories.getItem(category).getItemId(), 0));
        // The chosen category's gifts arrive through the request this settle runs, so the list has
        // rows only after it.
        Host.settle();
        PresentsList list = activity.findViewById(R.id.presents_list);
        // getView builds the row afresh for the click. Position and id both get the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Presses the positive button of the latest dialog, then settles so the purchase request
        // and its answer complete.
        Host.confirm();
        return activity;
    }

    // J27: categories from shop.gifts, the second one chosen, a gift picked and confirmed: common.userGiftbuy.
    @Test
    public void sendGiftFromSecondCategory() throws Exception {
        StubServer server = Host.server();
        State.Account sender = Host.account("Sender"), receiver = Host.account("Receiver");
        // Gold is set on the server's account object, so the server decides whether the gift is
        // affordable.
        sender.gold = 100;
        // Category 1 is the second category, and row 1 is its second gift.
        PresentsActivity activity = send(sender, receiver, 1, 1);

        assertEquals("Подарок для Receiver", activity.getActionBar().getTitle().toString());
        PresentsListAdapter shown = (PresentsListAdapter) ((PresentsList) activity.findViewById(R.id.presents_list)).getAdapter();
        // Both names joined by a space let one assert check the two gifts and their order.
        assertEquals("Candy Cake", shown.getItems().get(0).getName() + " " + shown.getItems().get(1).getName());
        // reloaded, the category comes once, however often the list is laid out
        PresentsList list = activity.findViewById(R.id.presents_list);
        // reloadData followed by three layout passes must still leave the adapter with the
        // category's two gifts, not one copy per pass.
        list.reloadData();
        for (int i = 0; i < 3; i++) {
            Host.layOut(list);
            Host.settle();
        }
        assertEquals(2, shown.getCount());
        assertEquals("Подарок отправлен", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // 100 gold minus the gift's price leaves 60, so the picked gift cost 40.
        assertEquals(60, sender.gold);
        // The receiver's profile as the receiver sees it, turned into a JSON tree so that JSON
        // pointers can reach into it.
        JsonNode profile = StubServer.JSON.valueToTree(server.state.profile(receiver, receiver));
        assertEquals("Cake", profile.at("/bestGifts/0/gift/name").asText());
        assertEquals("Sender", profile.at("/bestGifts/0/sender/name").asText());
        assertEquals(1, profile.at("/statistics/giftsReceived").asInt());
    }

    // Too little gold: the error text shows, the screen stays open, nothing changes hands.
    @Test
    public void giftCostingMoreThanTheGoldIsRefused() throws Exception {
        StubServer server = Host.server();
        State.Account sender = Host.account("Poor"), receiver = Host.account("Friend");
        sender.gold = 10;
        I18nStringsHelper.setLocale(Host.app()); // as the login screen does
        // The third category's first gift, priced above the sender's 10 gold.
        PresentsActivity activity = send(sender, receiver, 2, 0);

        assertEquals("Not enough gold", ShadowToast.getTextOfLatestToast());
        // A refused purchase leaves the screen open so another gift can be picked.
        assertFalse(activity.isFinishing());
        assertEquals(10, sender.gold);
        // An empty bestGifts array means no gift was recorded for the receiver.
        assertEquals(0, StubServer.JSON.valueToTree(server.state.profile(receiver, receiver)).get("bestGifts").size());
    }

    // J28: "buy credit" in the own profile's menu, a product picked in the dialog. The stand-in answers unpaid;
    // a purchase the test made paid reaches payments.googlePlay.pay, which credits the product's gold.
    @Test
    public void buyCreditsUnpaidThenPaid() throws Exception {
        Host.server();
        State.Account buyer = Host.account("Buyer");
        Activity own = Host.profile(buyer, buyer);
        // No paid flag is set yet, so this purchase credits nothing and gold stays 0.
        buy(own);
        assertEquals(0, buyer.gold);

        // Marks the next purchase of that product as paid, so the second buy reaches the server's
        // pay call.
        IabHelper.setNextPurchasePaid("250_credits");
        buy(own);
        // 250 gold is credited for the 250_credits product, starting from 0.
        assertEquals(250, buyer.gold);
    }

    /**
     * Used for both purchases: opens the product dialog from the profile menu, checks its title
     * and the second row's label, picks that row and expects the dialog to close.
     */
    private static void buy(Activity activity) {
        assertTrue(shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.buy_credit, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Покупка золота", shadowOf(dialog).getTitle().toString());
        ListView choice = (ListView) shadowOf(dialog).getView();
        // Row index 1 is the 250-credit product, and the same index is used for the click below.
        View row = choice.getAdapter().getView(1, null, choice);
        assertEquals("250 кредитов", ((TextView) row.findViewById(R.id.creditCount)).getText().toString());
        choice.performItemClick(row, 1, 1);
        Host.settle();
        // The dialog closes once a product is picked, whether or not the purchase was paid.
        assertTrue(!dialog.isShowing());
    }
}
