/*
 * Lets the user pick shop abilities to apply to another profile, shows running totals for the
 * picks, and sends the chosen ids to the server. onCreate reads the target profile and session
 * from the intent extras, draws the header, and starts ShopAbilitiesLoader, whose callback fills
 * the adapter. Row taps from the adapter come back to onClick, which adjusts the experience,
 * damage and coast sums and selectedItemsID; updateHeader and updateFooter then redraw the totals
 * and the button states. Apply joins the ids for UserAbilitiesExecuteLoader, and a successful
 * result, like the home button, starts ProfileActivity with the session and profile id.
 */
package com.garvovik.vichatter.ui.profile;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.adapters.AdapterShopAbilities;
import com.garvovik.vichatter.apifunctions.common.UserAbilitiesExecuteLoader;
import com.garvovik.vichatter.apifunctions.shop.ShopAbilitiesLoader;
import com.garvovik.vichatter.base.CometEnabledActivity;
import com.garvovik.vichatter.model.common.userAbilitiesExecute.UserAbilitiesExecute;
import com.garvovik.vichatter.model.shop.abilities.ItemsFromShopAbilities;
import com.garvovik.vichatter.model.shop.abilities.ShopAbilities;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.utils.I18nStringsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class AbilitiesApplyingActivity extends CometEnabledActivity
        implements ShopAbilitiesLoader.ShopAbilitiesResultListener, AdapterShopAbilities.OnAbilityClickListener, UserAbilitiesExecuteLoader.UserAbilitiesExecuteResultListener {

    public static final String CLASS_NAME = AbilitiesApplyingActivity.class.getName();

    // Elite account id index
    public static final int ELITE_ACCOUNT = 3;

    private AdapterShopAbilities mAdapter;

    private ActionBar actionBar;
    private Menu menu;

    private ListView abilitiesList;
    private ImageView avatar;
    private TextView usernameTextView;

    private TextView experienceTextView;
    private TextView damageTextView;
    private TextView coastTextView;

    private Button applyAbilitiesBtn;
    private Button discardAbilitiesBtn;

    private ShopAbilitiesLoader shopAbilitiesLoader;
    private UserAbilitiesExecuteLoader userAbilitiesExecuteLoader;

    private long profileId;
    private int accountId;
    private String userName;
    private String userLevel;
    private String avatarURL;

    private String experienceString;
    private String damageString;
    private String coastString;

    /**
     * Running sums over the checked items: an item's values are added when it is checked and
     * subtracted when it is unchecked, and discard resets all three to 0.
     */
    private int experience;
    private int damage;
    private int coast;

    private Typeface ROBOTO_REGULAR;
    private Typeface ROBOTO_LIGHT;

    private ShopAbilities shopAbilities;
    private UserAbilitiesExecute userAbilitiesExecute;

    private UserSession userSession;

    /**
     * Ids of the checked items, in the order they were checked. Its size decides whether the apply
     * and discard buttons are enabled, and onApplyAbilitiesClick joins it into the request.
     */
    private List<Long> selectedItemsID = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abilities_applying);

        Bundle extra = getIntent().getExtras();

        mAdapter = new AdapterShopAbilities(this, this);

        // getExtras() is used without a null check, so this screen must be started with these
        // extras. The profile id and session are later passed on to both loaders and back to
        // ProfileActivity.
        profileId = extra.getLong("profile_id");
        accountId = extra.getInt("user_account_id");

        userName = extra.getString("user_nickname");
        userLevel = extra.getString("user_level");
        avatarURL = extra.getString("avatar_url");

        avatar = (ImageView) findViewById(R.id.avatar);

        usernameTextView = (TextView) findViewById(R.id.username);

        experienceTextView = (TextView) findViewById(R.id.abilitites_experience);
        damageTextView = (TextView) findViewById(R.id.abilities_damage);
        coastTextView = (TextView) findViewById(R.id.abilitites_coast);

        abilitiesList = (ListView) findViewById(R.id.shop_abilities_list);

        applyAbilitiesBtn = (Button) findViewById(R.id.button_apply_abilities);
        discardAbilitiesBtn = (Button) findViewById(R.id.button_discard_abilities);

        ROBOTO_LIGHT = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        ROBOTO_REGULAR = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        discardAbilitiesBtn.setTypeface(ROBOTO_REGULAR);
        applyAbilitiesBtn.setTypeface(ROBOTO_REGULAR);
        usernameTextView.setTypeface(ROBOTO_REGULAR);

        experienceTextView.setTypeface(ROBOTO_LIGHT);
        damageTextView.setTypeface(ROBOTO_LIGHT);
        coastTextView.setTypeface(ROBOTO_LIGHT);

        abilitiesList.setAdapter(mAdapter);

        // A null divider and zero divider height remove the separators between ability rows.
        abilitiesList.setDivider(null);
        abilitiesList.setDividerHeight(0);

        experience = 0;
        damage = 0;
        coast = 0;

        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        actionBar.setTitle(getResources().getString(R.string.abilities_applying_title));

        loadAvatarPicture(avatarURL);

        // The label resource is concatenated directly with the nickname, so any spacing must come
        // from the resource.
        usernameTextView.setText(getResources().getString(R.string.abilities_applying_applying_on) + userName);

        // These run before any data arrives, so the totals show 0 and both buttons start disabled
        // because selectedItemsID is still empty.
        updateHeader();
        updateFooter();

        userSession = (UserSession) extra.getSerializable("userSession");

        shopAbilitiesLoader = new ShopAbilitiesLoader(this);
        shopAbilitiesLoader.addDataLoaderListener(this);
        // The listener is registered before run so it is in place when the result arrives in
        // shopAbilities_onRetriveResult.
        shopAbilitiesLoader.run(userSession.getAid(), profileId);

        userAbilitiesExecuteLoader = new UserAbilitiesExecuteLoader(this);
        // Only created and registered here; the execute request itself is sent from
        // onApplyAbilitiesClick.
        userAbilitiesExecuteLoader.addDataLoaderListener(this);
    }

    @Override
    public void shopAbilities_onRetriveResult(int errorCode, ShopAbilities shopAbilities) {
        debug("shopAbilities_onRetriveResult()");

        // Any non-zero errorCode is shown as a localized error toast, and shopAbilities keeps its
        // previous value.
        if (errorCode != 0) {

            Toast.makeText(this, I18nStringsHelper.getErrorString(this, errorCode), Toast.LENGTH_SHORT).show();

        } else {

            this.shopAbilities = shopAbilities;

            // The adapter draws the rows and reports taps back through onClick for check changes
            // and onPictureClick for the icon.
            mAdapter.setItems(this.shopAbilities.getItems());

        }

    }

    /**
     * Loads the avatar through the Universal Image Loader singleton as a bare bitmap rather than
     * binding it to a view, so the bitmap can be altered before it is shown.
     */
    private void loadAvatarPicture(String avatarURL) {

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Decoded once before the request and captured by the listener, so the ribbon is ready
        // when the avatar finishes loading.
        final Bitmap elite_bm = BitmapFactory.decodeResource(getResources(), R.drawable.elite_account_ribbon_64);

        imageLoader.loadImage(avatarURL, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed or cancelled load shows the placeholder instead of leaving the view
                // empty.
                avatar.setImageResource(R.drawable.translations_list_item_avatar_placeholder);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                avatar.setImageResource(R.drawable.translations_list_item_avatar_placeholder);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // Only an account id equal to ELITE_ACCOUNT (3) gets the ribbon overlay.
                if (accountId == ELITE_ACCOUNT) {
                    avatar.setImageBitmap(setElite(loadedImage, elite_bm));
                } else {
                    avatar.setImageBitmap(loadedImage);
                }
            }
        });
    }

    /**
     * Returns a new bitmap the size of bmp1. bmp1 is copied unchanged at the origin, then bmp2 is
     * drawn with its top-left corner at (w2, h2), offset by its own width and height; a 64x64
     * ribbon lands at (64, 64). Neither input is changed.
     */
    private Bitmap setElite(Bitmap bmp1, Bitmap bmp2) {
        int w1 = bmp1.getWidth(), h1 = bmp1.getHeight();
        int w2 = bmp2.getWidth(), h2 = bmp2.getHeight();

        Bitmap bmOverlay = Bitmap.createBitmap(w1, h1, bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, w2, h2, null);

        return bmOverlay;
    }

    private void debug(String message) {
    }

    public void onApplyAbilitiesClick(View view) {

        if (selectedItemsID.size() > 0) {

            // Joins the ids with commas and no trailing comma, so ids [7, 12] become "7,12".
            StringBuilder stringBuilderAbilities = new StringBuilder();

            for (int i = 0; i < selectedItemsID.size(); i++) {

                stringBuilderAbilities.append(selectedItemsID.get(i));

                if (i != selectedItemsID.size() - 1)
                    stringBuilderAbilities.append(",");

            }

            String abilities = stringBuilderAbilities.toString();

            debug(abilities);

            // The server's answer arrives in userAbilitiesExecute_onRetriveResult.
            userAbilitiesExecuteLoader.run(userSession.getAid(), profileId, abilities);

        } else {
            // With nothing selected, only a fixed toast is shown and no request is made.
            Toast.makeText(this, "Нечего применять", Toast.LENGTH_SHORT).show();
        }
    }

    public void onDiscardAbilitiesClick(View view) {

        // Resets every row to unchecked and enabled on the same item objects. The list is then
        // pushed back so the adapter redraws, and the totals and selection are cleared to match.
        List<ItemsFromShopAbilities> items = shopAbilities.getItems();

        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(false);
            items.get(i).setEnabled(true);
        }

        mAdapter.setItems(items);

        experience = 0;
        damage = 0;
        coast = 0;

        selectedItemsID.clear();

        updateHeader();
        updateFooter();
    }

    @Override
    public void onClick(ItemsFromShopAbilities item, boolean isChecked, boolean isEnabled, boolean canExecute) {

        // A false canExecute is reported as a level shortfall, with the item's minimum level
        // placed between two string parts, and nothing else changes. Items that are not enabled
        // are ignored without a message.
        if (!canExecute) {

            Toast.makeText(this, getResources().getString(R.string.abilities_applying_not_enough_lvl_part1) +
                    item.getMinLevel().intValue() +
                    getResources().getString(R.string.abilities_applying_not_enough_lvl_part2),
                    Toast.LENGTH_SHORT).show();

        } else if (isEnabled) {

            // isChecked is the row's new state. Checking adds the item's values and unchecking
            // subtracts the same values. For example, checking items with experienceAdd 10 and 5
            // and prices 100 and 50 gives experience 15 and coast 150; unchecking the first leaves
            // 5 and 50.
            if (isChecked) {

                experience += item.getExperienceAdd();
                // The damage total is built from getExperienceRemove.
                damage += item.getExperienceRemove();
                coast += item.getPrice();

                selectedItemsID.add(item.getId());

            } else {

                experience -= item.getExperienceAdd();
                damage -= item.getExperienceRemove();
                coast -= item.getPrice();

                // The (Long) cast selects List.remove(Object), so the matching id is removed by
                // value and is not treated as a list index.
                selectedItemsID.remove((Long) item.getId());

            }

            for (int i = 0; i < selectedItemsID.size(); i++) {
                debug("ID = " + String.valueOf(selectedItemsID.get(i)));
            }

            updateHeader();
            updateFooter();
        }

    }

    /**
     * Resource names are built from the item's type: for type "x", the icon is ability_x32, the
     * title is ability_x and the description is ability_xDescription. getIdentifier returns 0 when
     * no such resource exists.
     */
    private int getAbilityDrawableID(String name) {

        return getResources().getIdentifier("ability_" + name + "32", "drawable", getPackageName());

    }

    private int getAbilityTitleID(String name) {
        return getResources().getIdentifier("ability_" + name, "string", getPackageName());
    }

    private int getAbilityDescriptionID(String name) {
        return getResources().getIdentifier("ability_" + name + "Description", "string", getPackageName());
    }

    @Override
    public void onPictureClick(ItemsFromShopAbilities item) {

        // Inflated with a null parent because the view is handed to the dialog builder, not
        // attached to this layout.
        View view = getLayoutInflater().inflate(R.layout.ability_info_dialog_layout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.ability_image);
        TextView abilityTitle = (TextView) view.findViewById(R.id.ability_title);
        TextView abilityDescription = (TextView) view.findViewById(R.id.ability_description);

        imageView.setImageResource(getAbilityDrawableID(item.getType()));
        abilityTitle.setText(getString(getAbilityTitleID(item.getType())));
        abilityDescription.setText(getString(getAbilityDescriptionID(item.getType())));

        final AlertDialog.Builder abilityBuilder = new AlertDialog.Builder(this);
        abilityBuilder.setView(view);

        final AlertDialog abilityDialog = abilityBuilder.create();
        abilityDialog.show();

    }

    private void updateHeader() {

        // Each string resource is used as a format pattern and filled with the current total.
        experienceString = String.format(getString(R.string.abilities_applying_experience), experience);
        damageString = String.format(getString(R.string.abilities_applying_damage), damage);
        coastString = String.format(getString(R.string.abilities_applying_coast), coast);

        experienceTextView.setText(experienceString);
        damageTextView.setText(damageString);
        coastTextView.setText(coastString);

    }

    private void updateFooter() {

        // Both buttons are enabled exactly when at least one id is selected.
        if (selectedItemsID.size() > 0) {
            applyAbilitiesBtn.setEnabled(true);
            discardAbilitiesBtn.setEnabled(true);
        } else {
            applyAbilitiesBtn.setEnabled(false);
            discardAbilitiesBtn.setEnabled(false);
        }


    }

    @Override
    public void userAbilitiesExecute_onRetriveResult(int errorCode, UserAbilitiesExecute userAbilitiesExecute) {
        debug("userAbilitiesExecute_onRetriveResult()");

        if (errorCode != 0) {
            Toast.makeText(this, I18nStringsHelper.getErrorString(this, errorCode), Toast.LENGTH_SHORT).show();

        } else {

            // On success, the result is kept, a confirmation toast is shown, and ProfileActivity
            // is started with the same session and profile id.
            this.userAbilitiesExecute = userAbilitiesExecute;

            Toast.makeText(this, getResources().getString(R.string.action_abilities_has_been_applied), Toast.LENGTH_SHORT).show();

            Intent backToProfileIntent = new Intent(AbilitiesApplyingActivity.this, ProfileActivity.class);
            backToProfileIntent.putExtra("userSession", userSession);
            backToProfileIntent.putExtra("profile_id", profileId);
            startActivity(backToProfileIntent);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean processed;

        switch (item.getItemId()) {

            // Up/home opens ProfileActivity with the same extras used after a successful apply;
            // any other item goes to the superclass.
            case android.R.id.home:
                Intent backToProfileIntent = new Intent(AbilitiesApplyingActivity.this, ProfileActivity.class);
                backToProfileIntent.putExtra("userSession", userSession);
                backToProfileIntent.putExtra("profile_id", profileId);
                startActivity(backToProfileIntent);

                processed = true;

                break;

            default:

                processed = super.onOptionsItemSelected(item);

        }

        return processed;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shop_abilities_menu, menu);
        this.menu = menu;

        return super.onCreateOptionsMenu(menu);
    }
}
