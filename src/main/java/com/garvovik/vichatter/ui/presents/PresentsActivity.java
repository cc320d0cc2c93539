/*
 * Screen for choosing a gift to send to another user. onCreate reads the session, receiver id and
 * name from the intent extras, titles the action bar and shows category 0 in the list. It also
 * starts a gifts load whose result builds a categories submenu under the first menu item. Tapping
 * a row asks for confirmation; on yes, a buy request runs with the session's aid, the receiver id
 * and the gift id. A successful buy shows a toast and closes the screen, and a failure shows the
 * error text. Picking a category reinitializes the list for that index and sets the same tap
 * handling again.
 */
package com.garvovik.vichatter.ui.presents;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.apifunctions.shop.GiftsLoader;
import com.garvovik.vichatter.apifunctions.shop.UserGiftBuyLoader;
import com.garvovik.vichatter.base.CometEnabledActivity;
import com.garvovik.vichatter.model.gifts.GiftCategory;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.utils.I18nStringsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PresentsActivity extends CometEnabledActivity implements GiftsLoader.GiftsResultListener,
        UserGiftBuyLoader.UserGiftBuyResultListener {

    private PresentsList presentsList;
    /**
     * Kept from onCreateOptionsMenu for createPresentCategoriesSubmenu, so the menu has to exist
     * before the gifts result arrives.
     */
    private Menu menu;
    private ActionBar actionBar;
    /**
     * Id of the user who receives the gift; it is sent with every buy request.
     */
    private String receiverId;
    private UserSession userSession;
    private String name;
    private GiftsLoader giftsLoader;
    private UserGiftBuyLoader userGiftBuyLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presents_list);

        Bundle extras = this.getIntent().getExtras();
        // The starting intent must carry the userSession, profile_id and name extras; with no
        // extras at all getExtras returns null and this line throws.
        userSession = (UserSession)extras.getSerializable("userSession");
        this.receiverId = extras.getString("profile_id");
        this.name = extras.getString("name");

        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(getString(R.string.title_gift) + " " + name);

        presentsList = (PresentsList) findViewById(R.id.presents_list);
        presentsList.setSmoothScrollbarEnabled(true);
        // Category 0 is the first entry of the categories array, shown until the user picks
        // another.
        presentsList.initialize(userSession, 0);

        giftsLoader = new GiftsLoader(this);
        registerDataLoader(giftsLoader);
        giftsLoader.setShowProgress(false);
        // This load only feeds the category submenu; the list starts its own load of the same data
        // in initialize.
        giftsLoader.run(userSession.getAid());

        userGiftBuyLoader = new UserGiftBuyLoader(this);
        // The listener is this activity, so the buy result arrives in userGiftBuy_onRetriveResult.
        userGiftBuyLoader.addDataLoaderListener(this);

        // Set after initialize, because initialize makes the list its own click listener and a
        // ListView keeps only the last one set.
        presentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Final so that the yes handler can still read the tapped row's gift after
                // onItemClick has returned.
                final PresentItem itemView = (PresentItem) view;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(PresentsActivity.this);
                alertDialog.setTitle("");
                alertDialog.setMessage(getString(R.string.message_sent_gift));
                alertDialog.setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            }
                        });
                alertDialog.setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                          // The buy runs asynchronously and the dialog closes at once; the outcome
                          // is reported later in userGiftBuy_onRetriveResult.
                          userGiftBuyLoader.run(userSession.getAid(), receiverId, itemView.getGift().getId() );
                          dialog.cancel();

                        }
                    });

                // Showing Alert Message
                alertDialog.show();

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.presents_menu, menu);
        // Stored so that createPresentCategoriesSubmenu can reach the first item when the gifts
        // result arrives.
        this.menu=menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void gifts_onRetriveResult(int errorCode, GiftCategory[] giftCategory) {

        if (errorCode != 0)
            Toast.makeText(this, I18nStringsHelper.getErrorString(this, errorCode),
                    Toast.LENGTH_SHORT).show();
        else {
            // Copies the array into a list for the submenu builder.
            final List<GiftCategory> categories = new ArrayList<>(Arrays.asList(giftCategory));
            createPresentCategoriesSubmenu(categories, new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // The item id is the category index that createPresentCategoriesSubmenu
                    // assigned by counting, so the third category has id 2 and selects
                    // giftCategory[2] in PresentsList.
                    presentsList.initialize(userSession, item.getItemId());

                    // initialize has just made the list its own click listener, so the gift
                    // confirmation handler must be set again after it.
                    presentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            final PresentItem itemView = (PresentItem) view;
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PresentsActivity.this);
                            alertDialog.setTitle("");
                            alertDialog.setMessage(getString(R.string.message_sent_gift));
                            alertDialog.setNegativeButton(getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                            alertDialog.setPositiveButton(getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            userGiftBuyLoader.run(userSession.getAid(), receiverId, itemView.getGift().getId() );
                                            dialog.cancel();
                                        }
                                    });

                            // Showing Alert Message
                            alertDialog.show();

                        }
                    });

                    // Returning true marks the menu click as handled.
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen; other items go to the default
            // handling.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public void createPresentCategoriesSubmenu(List<GiftCategory> categories, MenuItem.OnMenuItemClickListener categoriesMenuListener){
        // The categories go under the first item of presents_menu, so that item must have a
        // submenu.
        MenuItem item = menu.getItem(0);
        int count = 0;
        for (GiftCategory category : categories) {
            // count gives ids 0, 1, 2 and so on in list order, matching the array index that
            // PresentsList uses. Every entry shares the order Menu.FIRST, and each one gets the
            // same click listener.
            item.getSubMenu().addSubMenu(Menu.NONE, count++, Menu.FIRST, category.getName()).getItem().setOnMenuItemClickListener(categoriesMenuListener);
        }
        // The item is enabled only once its categories have been added.
        item.setEnabled(true);
    }

    @Override
    public void userGiftBuy_onRetriveResult(int errorCode) {
        if (errorCode != 0) {
            Toast.makeText(this, I18nStringsHelper.getErrorString(this, errorCode),
                    Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this, getString(R.string.answer_sent_gift),
                    Toast.LENGTH_SHORT).show();
            // Closing after a successful buy returns the user to the previous screen.
            finish();
        }
    }
}
