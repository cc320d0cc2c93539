/*
 * Chat fragment for one translation's stream: it shows history and live messages, sends new ones
 * and offers per-message actions through an icon context menu. onCreateView reads aid,
 * translation, isMyStream and isGuest from the activity intent or the fragment arguments. It then
 * builds the list adapter and two loaders and registers three local broadcast receivers that feed
 * incoming messages to the adapter; onDestroy unregisters them. Guests are sent to a login prompt
 * from both the send button and the context menu. Menu actions either run a loader or command, or
 * set an activity result and close the screen through finishStreamDialog.
 */
package com.garvovik.vichatter.ui.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garvovik.framework.dataservices.DataServiceFragment;
import com.garvovik.vichatter.LoginActivity;
import com.garvovik.vichatter.R;
import com.garvovik.vichatter.TranslationActivity;
import com.garvovik.vichatter.apifunctions.common.UserProfileComplaintLoader;
import com.garvovik.vichatter.apifunctions.externalchat.instances.ChatMessageAddLoader;
import com.garvovik.vichatter.model.chat.ChatMessage;
import com.garvovik.vichatter.model.chat.ChatSystemMessage;
import com.garvovik.vichatter.model.translations.Translation;
import com.garvovik.vichatter.ui.commons.AddFriendCommand;
import com.garvovik.vichatter.ui.commons.BanUnbanUserCommand;
import com.garvovik.vichatter.ui.profile.ProfileActivity;
import com.garvovik.vichatter.utils.I18nStringsHelper;

import yuku.iconcontextmenu.IconContextMenu;

public class ChatFragment extends DataServiceFragment implements
        ChatMessageAddLoader.ChatMessageAddResultListener, IconContextMenu.IconContextItemSelectedListener,
        UserProfileComplaintLoader.UserProfileComplaintListener {

    private static final String TAG = ChatFragment.class.getName();

    private View fragment;

    private ImageButton sendButton;
    private EditText chatMessageEdit;

    private ChatMessagesListAdapter adapter;

    private ChatMessageAddLoader chatMessageAddLoader;

    private IconContextMenu contextMenu;

    private Translation translation;

    private String aid;

    private UserProfileComplaintLoader userProfileComplaintLoader;

    /**
     * Boxed, but both are assigned from getBoolean in onCreateView, which returns false for a
     * missing key, so they are not null after it.
     */
    private Boolean isGuest;
    private Boolean isMyStream;

    /**
     * Handles CHAT_COMMAND_SERVER_MESSAGE broadcasts. The "message" extra must hold a
     * ChatSystemMessage, whose %% markers are filled with the stream author's name before it is
     * added and the list is scrolled.
     */
    private BroadcastReceiver chatServerMessageAddReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            ChatSystemMessage systemMessage = (ChatSystemMessage) intent.getExtras().getSerializable(
                    "message");
            injectAuthorName(systemMessage);
            adapter.addSystemMessage(systemMessage);
            scrollToEnd();
        }

        // String.replace is literal and replaces every occurrence, so "%% is live" with author
        // name N becomes "N is live"; the message object is changed in place.
        private void injectAuthorName(ChatSystemMessage systemMessage) {
            String msg = systemMessage.getMsg().replace("%%", translation.getAuthor().getName());
            systemMessage.setMsg(msg);
        }
    };

    /**
     * Handles CHAT_COMMAND_TYPE_MESSAGE_ADD broadcasts; the "message" extra must be a ChatMessage.
     */
    private BroadcastReceiver messageAddReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            ChatMessage message = (ChatMessage) intent.getExtras().getSerializable("message");

            adapter.addMessage(message);
            scrollToEnd();
        }
    };

    private BroadcastReceiver userBanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
        }
    };

    @Override
    public void onIconContextItemSelected(MenuItem item, Object info) {
        switch (item.getItemId()) {
            case R.id.action_add_friends:
                AddFriendCommand command = new AddFriendCommand();
                // message and profileId are declared in this case and reassigned in later ones,
                // since all case labels share one block scope.
                ChatMessage message = (ChatMessage) info;
                Long profileId = message.getAuthor().getId();

                command.execute(getActivity(), aid, profileId.toString()); 
            break;

            case R.id.action_banuser:
                BanUnbanUserCommand banCommand = new BanUnbanUserCommand();
                ChatMessage bannedMessage = (ChatMessage) info;
                Long bannedUserId = bannedMessage.getAuthor().getId();

                // Unlike add-friend, the ban command also takes the translation id.
                banCommand.execute(getActivity(), aid, translation.getId(), bannedUserId);
                break;

            case R.id.action_write_message:
                Intent intentData = new Intent();
                message = (ChatMessage) info;
                profileId = message.getAuthor().getId();
                intentData.putExtra("profile_id", profileId);
                intentData.putExtra("name", message.getAuthor().getName());
                // from_translation_id is added only when this is not the user's own stream.
                if (!isMyStream) {
                    intentData.putExtra("from_translation_id", translation.getId().toString());
                }
                // The calling activity receives profile_id and name with RESULT_MESSAGE.
                getActivity().setResult(ProfileActivity.RESULT_MESSAGE, intentData);

                // The result set above is delivered when the activity finishes. On the user's own
                // stream the user may decline, which leaves the result set while the activity
                // stays open.
                finishStreamDialog();

                break;
            case R.id.action_go_to_profile:

                Intent returnIntent = new Intent();
                message = (ChatMessage) info;
                profileId = message.getAuthor().getId();
                returnIntent.putExtra("profile_id", profileId);
                if (!isMyStream) {
                    returnIntent.putExtra("from_translation", true);
                    returnIntent.putExtra("from_translation_id", translation.getId().toString());
                }
                getActivity().setResult(TranslationActivity.RESULT_GO_TO_PROFILE, returnIntent);

                finishStreamDialog();
                break;

            case R.id.action_complain:
                message = (ChatMessage) info;
                profileId = message.getAuthor().getId();
                // The outcome arrives in userProfileComplaint_onRetriveResult, which shows a toast
                // for success or error.
                userProfileComplaintLoader.run(aid, profileId);

                break;

            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_chat, container, false);

        sendButton = (ImageButton) fragment.findViewById(R.id.chat_send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads isGuest, which is assigned later in onCreateView; clicks only arrive after
                // that method returns, so it is set by then.
                String msg = chatMessageEdit.getText().toString();
                // Guests are checked first, so they get the login prompt even with an empty field.
                // Otherwise, text that is empty after trimming, such as three spaces, only shows a
                // toast.
                if (isGuest) {
                    needLoginDialog();
                } else if (msg != null && !msg.trim().isEmpty()) {
                    // Sends the untrimmed text, then clears the field and hides the keyboard.
                    chatMessageAddLoader.run(aid, translation.getId(), msg);
                    chatMessageEdit.setText("");
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(chatMessageEdit.getWindowToken(), 0);
                }
                else {
                    Toast.makeText(getActivity(), "Вы не можете отправить пустое сообщение", Toast.LENGTH_SHORT).show();
                }
            }
        });

        chatMessageEdit = (EditText) fragment.findViewById(R.id.chat_message_edit);

        // Falls back to the fragment arguments when the activity intent carries no extras or no aid.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras == null || extras.getString("aid") == null) {
            extras = this.getArguments();
        }
        // If the fallback arguments are null this throws NullPointerException, so the fragment
        // needs either intent extras with aid or arguments.
        aid = extras.getString("aid");

        translation = (Translation) extras.getSerializable("translation");

        isMyStream = extras.getBoolean("isMyStream", false);

        // The adapter gets the stream author's id only on the user's own stream, and 0 otherwise.
        adapter = new ChatMessagesListAdapter(getActivity(), this, isMyStream ? translation
                .getAuthor().getId() : 0L);
        setListAdapter(adapter);

        chatMessageAddLoader = new ChatMessageAddLoader(getActivity());
        chatMessageAddLoader.setShowProgress(false);
        this.registerDataLoader(chatMessageAddLoader);

        userProfileComplaintLoader = new UserProfileComplaintLoader(getActivity());
        userProfileComplaintLoader.setShowProgress(false);
        this.registerDataLoader(userProfileComplaintLoader);

        // These three registrations must match the unregistrations in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageAddReceiver,
                new IntentFilter("CHAT_COMMAND_TYPE_MESSAGE_ADD"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userBanReceiver,
                new IntentFilter("CHAT_COMMAND_TYPE_USER_BAN"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chatServerMessageAddReceiver,
                new IntentFilter("CHAT_COMMAND_SERVER_MESSAGE"));

        // The user's own stream gets a different action menu from other streams.
        int menuResId = isMyStream ? R.menu.mychat_item_actions : R.menu.chat_item_actions;

        isGuest = extras.getBoolean("isGuest");
        contextMenu = new IconContextMenu(getActivity(), menuResId);
        contextMenu.setOnIconContextItemSelectedListener(this);

        // Must come after the line above: for guests it replaces this fragment as the listener, so
        // any menu item only opens the login prompt.
        if (isGuest) {
            contextMenu
                    .setOnIconContextItemSelectedListener(new IconContextMenu.IconContextItemSelectedListener() {

                        @Override
                        public void onIconContextItemSelected(MenuItem item, Object info) {
                            needLoginDialog();
                        }
                    });
        }

        return fragment;
    }

    private void scrollToEnd() {
        // Targets the position equal to the item count, one past the last index, so the list moves
        // to its end.
        getListView().smoothScrollToPosition(getListView().getAdapter().getCount());
    }

    /**
     * Adds each message except those whose type is "server", then scrolls once; every message
     * needs a non-null type, or equals throws.
     */
    public void showChatHistory(ChatMessage[] messages) {
        for (ChatMessage message : messages) {

            if (!message.getType().equals("server")) {
                adapter.addMessage(message);
            }
        }

        scrollToEnd();
    }

    /**
     * Same substitution as the receiver's helper, but with replaceAll, which treats %% as a
     * regular expression and the author name as a replacement pattern.
     */
    private void injectAuthorName(ChatSystemMessage systemMessage) {
        String msg = systemMessage.getMsg().replaceAll("%%", translation.getAuthor().getName());
        systemMessage.setMsg(msg);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageAddReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userBanReceiver);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(chatServerMessageAddReceiver);
        super.onDestroy();
    }

    @Override
    public void chatMessageAdd_onRetriveResult(int errorCode) {
        Log.i(TAG, "chatMessageAdd_onRetriveResult()");

        if (errorCode != 0) {
            Toast toast = Toast.makeText(getActivity(),
                    I18nStringsHelper.getErrorString(getActivity(), errorCode), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public IconContextMenu getContextMenu() {
        return contextMenu;
    }

    /**
     * Someone else's stream closes at once; the user's own stream asks for confirmation and closes
     * only on Yes.
     */
    private void finishStreamDialog() {

        if (!isMyStream) {
            getActivity().finish();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Вы действительно хотите завершить свою трансляцию? ");
            builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            builder.setNegativeButton("Нет", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * The isGuest check repeats the callers' check, so the prompt appears only for guests.
     */
    private void needLoginDialog() {
        if (isGuest) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Для этого действия необходима регистрация. Желаете зарегестрироваться? ");
            builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK drops the existing task's activities, so the login
                    // screen starts a fresh task; finish then ends this activity too.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
            builder.setNegativeButton("Нет", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    @Override
    public void userProfileComplaint_onRetriveResult(int errorCode) {
        // A zero code shows a fixed confirmation toast instead of an error string.
        if (errorCode != 0) {
            Toast toast = Toast.makeText(getActivity(),
                    I18nStringsHelper.getErrorString(getActivity(), errorCode), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            Toast toast = Toast.makeText(getActivity(), "Вы пожаловались на пользователя",
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
