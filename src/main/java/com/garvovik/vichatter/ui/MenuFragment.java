/*
 * Menu fragment with four buttons mapped to the TRANSLATIONS, FRIENDS, FAVORITES and MESSAGES
 * modes, plus a badge for unread messages. Each click handler ignores a click on the already
 * selected mode. Otherwise it records the mode, updates button highlighting through
 * selectUnselectMenuButtons and reports the mode to the registered listener. The unread count is
 * kept in messagesUnread, and the badge is shown only when the count is above zero. onCreateView
 * must run before setUnreadCount or selectUnselectMenuButtons, since both use views it looks up.
 */
package com.garvovik.vichatter.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvovik.vichatter.R;

public class MenuFragment extends Fragment {
    public interface VichatterMenuListener {
        public void translationMenuOnClick(VichatterMenuMode newSelectedMenu);

        public void friendsMenuOnClick(VichatterMenuMode newSelectedMenu);

        public void favoritesMenuOnClick(VichatterMenuMode newSelectedMenu);

        public void messagesMenuOnClick(VichatterMenuMode newSelectedMenu);
    }

    /**
     * Must be set before the first click, since every click handler calls it without a null check.
     */
    private VichatterMenuListener listener;

    private View fragment;
    private Button translationsButton;
    private Button friendsButton;
    private Button favoritesButton;
    private Button messagesButton;

    private TextView unreadcount;
    /**
     * The last count stored by setUnreadCount, never negative; increaseUnreadCount adds to it.
     */
    private int messagesUnread;

    /**
     * Null until a button is clicked or selectUnselectMenuButtons is called, even though the
     * translations button starts highlighted, so the first translations click is not ignored.
     */
    private VichatterMenuMode selectedMenu;

    public void setVichatterMenuListener(VichatterMenuListener l) {
        listener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_menu, container, false);
        unreadcount = (TextView) fragment.findViewById(R.id.menu_unreadcount);

        translationsButton = (Button) fragment.findViewById(R.id.menu_b1);
        friendsButton = (Button) fragment.findViewById(R.id.menu_b2);
        favoritesButton = (Button) fragment.findViewById(R.id.menu_b3);
        messagesButton = (Button) fragment.findViewById(R.id.menu_b4);

        translationsButton.setSelected(true);

        translationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final VichatterMenuMode THIS_BUTTON = VichatterMenuMode.TRANSLATIONS;

                // A repeat click on the current mode returns before any highlight change or
                // listener call.
                if (selectedMenu == THIS_BUTTON) {
                    return;
                }
                // selectedMenu is set here before the call below, which sets it to the same
                // mode.
                selectedMenu = THIS_BUTTON;
                selectUnselectMenuButtons(selectedMenu);
                listener.translationMenuOnClick(selectedMenu);
            }
        });
        friendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final VichatterMenuMode THIS_BUTTON = VichatterMenuMode.FRIENDS;

                if (selectedMenu == THIS_BUTTON) {
                    return;
                }
                selectedMenu = THIS_BUTTON;
                selectUnselectMenuButtons(selectedMenu);
                listener.friendsMenuOnClick(selectedMenu);
            }
        });
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final VichatterMenuMode THIS_BUTTON = VichatterMenuMode.FAVORITES;

                if (selectedMenu == THIS_BUTTON) {
                    return;
                }
                selectedMenu = THIS_BUTTON;
                selectUnselectMenuButtons(selectedMenu);
                listener.favoritesMenuOnClick(selectedMenu);
            }
        });
        messagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final VichatterMenuMode THIS_BUTTON = VichatterMenuMode.MESSAGES;

                if (selectedMenu == THIS_BUTTON) {
                    return;
                }
                selectedMenu = THIS_BUTTON;
                selectUnselectMenuButtons(selectedMenu);
                listener.messagesMenuOnClick(selectedMenu);
            }
        });

        return fragment;
    }

    public void setUnreadCount(int cnt) {
        // Negative counts clamp to zero: with messagesUnread 3, increaseUnreadCount(-5) gives -2,
        // which is stored and shown as 0, so the badge is hidden.
        if (cnt < 0) {
            cnt = 0;
        }
        this.messagesUnread = cnt;

        if (cnt == 0) {
            unreadcount.setVisibility(TextView.GONE);
        } else {
            unreadcount.setVisibility(TextView.VISIBLE);
            // Prefixing an empty string turns the int into its decimal text, so 7 shows as 7.
            unreadcount.setText("" + cnt);
        }
    }

    /**
     * Every branch stores the passed mode in selectedMenu. Each button is then highlighted only if
     * it matches that mode, so MESSAGETHREAD, GUEST, IGNOR or null leave all four unhighlighted.
     */
    public void selectUnselectMenuButtons(VichatterMenuMode currentMenuMode){

        if (currentMenuMode == VichatterMenuMode.MESSAGES) {
            selectedMenu = VichatterMenuMode.MESSAGES;
        } else if (currentMenuMode == VichatterMenuMode.TRANSLATIONS) {
            selectedMenu = VichatterMenuMode.TRANSLATIONS;
        } else if (currentMenuMode == VichatterMenuMode.IGNOR) {
            selectedMenu = VichatterMenuMode.IGNOR;
        } else {
            selectedMenu = currentMenuMode;
        }

        translationsButton.setSelected(currentMenuMode == VichatterMenuMode.TRANSLATIONS);
        friendsButton.setSelected(currentMenuMode == VichatterMenuMode.FRIENDS);
        favoritesButton.setSelected(currentMenuMode == VichatterMenuMode.FAVORITES);
        messagesButton.setSelected(currentMenuMode == VichatterMenuMode.MESSAGES);
    }

    public int getMessagesUnread() {
        return messagesUnread;
    }

    public VichatterMenuMode getSelectedMenu() {
        return selectedMenu;
    }

    /**
     * Applies a signed change through setUnreadCount, which clamps the sum at zero.
     */
    public void increaseUnreadCount(int delta) {
        setUnreadCount(messagesUnread + delta);
    }
}
