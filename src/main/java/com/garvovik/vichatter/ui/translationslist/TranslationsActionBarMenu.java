/*
 * Drives an activity's action bar and options menu, changing the title and the visible items for
 * each screen mode. onCreateOptionsMenu is the only place the menu field is set, and it sets it
 * only for non-guests, so it must run before the other methods can touch any item. For guests the
 * menu stays null and only the null-checked paths act. Items 2 and 3 are fixed positions in the
 * inflated menu resource. Item 2 is the gender filter, which stays disabled until
 * createTranslationsFilterSubmenu fills it.
 */
package com.garvovik.vichatter.ui.translationslist;

import android.app.ActionBar;
import android.app.Activity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.ui.VichatterMenuMode;
import com.garvovik.vichatter.utils.I18nStringsHelper;

import java.util.List;

public class TranslationsActionBarMenu {
    private Activity parentActivity;
    private ActionBar actionBar;
    private Menu menu;
    private boolean isGuest;

    /**
     * Both branches set the same title and up-navigation flags; the guest branch also turns off
     * the custom view.
     */
    public TranslationsActionBarMenu(Activity activity, boolean isGuest) {

        this.parentActivity = activity;
        this.actionBar = activity.getActionBar();
        this.actionBar.setLogo(R.drawable.logo_bar);
        this.isGuest = isGuest;

        if (!isGuest) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        } else {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
        }
    }

    /**
     * Each mode first shows or hides all items through enableDisableMenu, and only then adjusts
     * item 3 alone. Swapping that order would let the bulk pass undo the single-item change.
     * TRANSLATIONS and MESSAGETHREAD call menu.getItem directly, so they need onCreateOptionsMenu
     * to have run first.
     */
    public void showMenuFor(VichatterMenuMode menuMode) {

        switch (menuMode) {
            case TRANSLATIONS:
                actionBar.setTitle("");
                actionBar.setDisplayShowTitleEnabled(false);
                enableDisableMenu(true);
                menu.getItem(3).setVisible(false);
                break;
            case FAVORITES:
                actionBar.setDisplayShowTitleEnabled(true);
                enableDisableMenu(false);
                break;
            case MESSAGES:
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(R.string.title_my_messages);
                enableDisableMenu(false);
                break;
            case MESSAGETHREAD:
                enableDisableMenu(false);
                menu.getItem(3).setVisible(true);
                actionBar.setDisplayShowTitleEnabled(true);
                break;
            case GUEST:
                enableDisableMenu(true);
                // A guest's menu is never set.
                if (menu != null) menu.getItem(3).setVisible(false);
                actionBar.setDisplayShowTitleEnabled(false);
                break;
            case IGNOR:
            case FRIENDS:
                actionBar.setDisplayShowTitleEnabled(true);
                enableDisableMenu(false);
                break;
            // Modes not listed leave the action bar and menu exactly as they were.
            default:
                break;
        }

    }

    /**
     * Adds one submenu entry under item 2 for each filter value, in list order, with ids counting
     * up from 0. For example, a list [a, b] gives entries with ids 0 and 1, so the listener can
     * tell which one was picked from the item id. Calling this twice appends a second set. It does
     * nothing for guests or before the menu exists.
     */
    public void createTranslationsFilterSubmenu(List<String> filterList, MenuItem.OnMenuItemClickListener listener)
    {
        if(!isGuest) {
            Log.v("POSSIBLE ERROR", menu==null?"IS NULL":"IS NOT NULL");

            if (menu!=null) {
// генерим меню
                MenuItem menuItem = menu.getItem(2); //gender filter

                int i=0;
                for (String gender : filterList) {
                    String title = I18nStringsHelper.getTranslationGender(this.parentActivity, gender);
                    SubMenu subMenu = menuItem.getSubMenu();

                    // This local name shadows the menu field: it is the new submenu, and its
                    // header item gets the listener.
                    SubMenu  menu = subMenu.addSubMenu(Menu.NONE, i++, 1, title);
                    menu.getItem().setOnMenuItemClickListener(listener);
                }
                menuItem.setEnabled(true);
            }
        }
    }

    /**
     * Changes visibility, not the enabled state, of every item; does nothing while menu is null.
     */
    private void enableDisableMenu(boolean enable) {
        if(menu!=null)
            for (int i = 0; i < menu.size(); i++)
                menu.getItem(i).setVisible(enable);
    }

    /**
     * For non-guests this stores the inflated menu. Item 2 starts disabled and becomes usable only
     * once the filter submenu is built.
     */
    public void onCreateOptionsMenu(Menu currentMenu) {
        if(!isGuest) {
            this.parentActivity.getMenuInflater().inflate(R.menu.translations_activity_actions, currentMenu);
            this.menu = currentMenu;
            menu.getItem(2).setEnabled(false); //gender filter
        }
    }

    public void setTitle(String title) {
        actionBar.setTitle(title);
    }
}
