/*
 * Renders one message in a conversation thread: the sender name in a color picked by gender, the
 * text with smileys, a formatted timestamp, an avatar, and per-type extras such as a gift picture,
 * tinted text or a chat bubble. setDataIntoView fills the row. makeThreadMessageText both builds
 * the text and resets, then applies, the per-type decorations. An incoming friend request shows
 * accept and refuse buttons. Pressing either one rewrites the held message's type, redraws its
 * text, sends the answer through a loader and hides both buttons. Fill errors leave the name as a
 * dash.
 */
package com.garvovik.vichatter.ui.translationslist.conversations;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.apifunctions.common.UserFriendAcceptLoader;
import com.garvovik.vichatter.apifunctions.common.UserFriendRejectLoader;
import com.garvovik.vichatter.model.ApiResult;
import com.garvovik.vichatter.model.conversations.ConversationMessage;
import com.garvovik.vichatter.model.conversations.ConversationMessageType;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.utils.I18nStringsHelper;
import com.garvovik.vichatter.utils.inet.SmileImagesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConversationMessageItemView extends LinearLayout {

    private Context context;
    private LinearLayout layout;
    private TextView userNameTextView;
    private TextView messageTextView;
    private TextView dateTextView;
    private ImageView avatarImageView;
    private RelativeLayout relLayout;
    private ImageView giftImageView;

    private ConversationMessage message;

    /**
     * getId is compared with the sender to spot own messages; getAid is passed to the accept and
     * refuse loaders.
     */
    private UserSession userSession;

    private Button acceptButton;
    private Button refuseButton;

    /**
     * This form leaves context, message and userSession null, so filling the row or answering a
     * request needs the three-argument form.
     */
    public ConversationMessageItemView(Context context) {
        super(context);
        initialize(context, null);
    }

    public ConversationMessageItemView(Context context, ConversationMessage message, UserSession us) {

        super(context);

        this.context = context;
        this.message = message;
        this.userSession = us;

        initialize(context, message);
    }

    /**
     * The click listeners are attached once and read the message field when clicked, so after
     * setDataIntoView swaps the message they act on the new one.
     */
    private void initialize(Context context, ConversationMessage msg) {

        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout= (LinearLayout)li.inflate(R.layout.conversation_message_list_item, this);

        relLayout = (RelativeLayout) layout.findViewById(R.id.conversation_message_bg);
        userNameTextView = (TextView) layout.findViewById(R.id.conversation_messages_list_item_name);
        messageTextView = (TextView) layout.findViewById(R.id.conversation_messages_list_item_message);
        dateTextView = (TextView) layout.findViewById(R.id.conversation_messages_list_item_date);
        avatarImageView = (ImageView) layout.findViewById(R.id.conversation_messages_list_item_avatar);

        giftImageView = (ImageView) layout.findViewById(R.id.gift_image);

        acceptButton = (Button) layout.findViewById(R.id.conversation_messages_list_item_accept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The type code is changed on the message object itself, so filling the row again
                // with the same object draws the accepted text without buttons.
                // makeThreadMessageText already hides both buttons; the hides after the loader
                // call repeat that.
                message.setMsgType(ConversationMessageType.FRIEND_ACCEPT.getCode());
                final String messageText = makeThreadMessageText(ConversationMessageType.FRIEND_ACCEPT, message);
                final Spanned htmlSpan = SmileImagesUtils.processSmiles(context, messageText);
                messageTextView.setText(htmlSpan);
                UserFriendAcceptLoader loader = new UserFriendAcceptLoader(context);
                // Sends the acceptance for this session's account and the message's sender. By
                // this point the text already reads as accepted, whatever the call's outcome.
                loader.run(userSession.getAid(), message.getAccountId());

                acceptButton.setVisibility(View.GONE);
                refuseButton.setVisibility(View.GONE);
            }
        });

        refuseButton = (Button) layout.findViewById(R.id.conversation_messages_list_item_refuse);
        refuseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same sequence as accept, but with the refuse type and the reject loader.
                message.setMsgType(ConversationMessageType.FRIEND_REFUSE.getCode());
                final String messageText = makeThreadMessageText(ConversationMessageType.FRIEND_REFUSE, message);
                final Spanned htmlSpan = SmileImagesUtils.processSmiles(context, messageText);
                messageTextView.setText(htmlSpan);
                UserFriendRejectLoader loader = new UserFriendRejectLoader(context);
                loader.run(userSession.getAid(), message.getAccountId());

                acceptButton.setVisibility(View.GONE);
                refuseButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The cast is outside the try, so an argument of another type throws to the caller. Null data
     * leaves the views unchanged.
     */
    public void setDataIntoView(final ApiResult data) {
        message = (ConversationMessage)data;

        try {
            if(message != null) {

                 userNameTextView.setText(message.getName());
                 setStreamNameColor();

                final ConversationMessageType type = ConversationMessageType.getByCode(message.getMsgType());

                final String messageText = makeThreadMessageText(type, message);

                final Spanned htmlSpan = SmileImagesUtils.processSmiles(this.context, messageText);

                messageTextView.setText(htmlSpan);

                // Date reads getTs as epoch milliseconds. The pattern comes from the
                // date_format_long resource and the locale from I18nStringsHelper.getLocale, so
                // names and order in the date follow that locale.
                Date mDate = new Date(message.getTs());
                final String dateString = new SimpleDateFormat(context.getResources().getString(R.string.date_format_long), new Locale(I18nStringsHelper.getLocale())).format(mDate);
                dateTextView.setText(dateString);

                String picturelink = message.getPicture();

                // Uses the same rule as the conversation list: links on the three listed hosts
                // have every "https" replaced with "http".
                String pictlink = picturelink;
                if(picturelink.contains("vk.me") || picturelink.contains("userapi.com") || picturelink.contains("vkontakte.ru"))
                    pictlink = picturelink.replace("https","http");
                avatarImageView.setImageResource(R.drawable.translations_list_item_avatar_placeholder);
                ImageLoader.getInstance().displayImage(pictlink, avatarImageView);
            }
        } catch (Exception e) {
            userNameTextView.setText("-");
        }
    }

    private String makeThreadMessageText(ConversationMessageType type, ConversationMessage msg) {

        String result = "";

        boolean mine = false;
        // The ids are compared by value after unboxing, so a null id on either side throws and the
        // row shows a dash.
        if(this.userSession.getId().longValue() == msg.getAccountId().longValue()) mine = true;

        // Defaults are restored on every call, since the row may be reused from another message
        // that colored the text, showed a gift or the answer buttons, or had a bubble.
        messageTextView.setTextColor(Color.parseColor("#777777"));
        giftImageView.setVisibility(View.GONE);
        acceptButton.setVisibility(View.GONE);
        refuseButton.setVisibility(View.GONE);
        // Resource id 0 removes any background.
        relLayout.setBackgroundResource(0);

        switch(type) {
            case FRIEND_REQUEST : {
                result = I18nStringsHelper.getHomeMessage(this.context, mine ? "mailConversationFriendUserRequestType" : "mailConversationFriendRequestType");
                if(!msg.getText().isEmpty())
                    result = result +". Предложение: "+msg.getText();
                messageTextView.setTextColor(Color.parseColor("#c46262"));
                // The buttons appear only for requests from the other side; your own request shows
                // just the tinted text.
                if(!mine) {
                    acceptButton.setVisibility(View.VISIBLE);
                    refuseButton.setVisibility(View.VISIBLE);
                }
                break;
            }
            case FRIEND_REFUSE: {
                result = I18nStringsHelper.getHomeMessage(this.context, mine ? "mailConversationFriendUserRejectType" : "mailConversationFriendRejectType");
                break;
            }
            case FRIEND_ACCEPT: {
                result = I18nStringsHelper.getHomeMessage(this.context, "mailConversationFriendUserAcceptType");
                messageTextView.setTextColor(Color.parseColor("#8eb31f"));
                break;
            }
            case FRIEND_BREAK: {
                result = I18nStringsHelper.getHomeMessage(this.context, mine ? "mailConversationFriendRemoveType" : "mailConversationFriendUserRemoveType");
                break;
            }
            case CLAN_REQUEST: {
                result = I18nStringsHelper.getHomeMessage(this.context, mine ? "mailConversationClanUserRequestType" : "mailConversationClanRequestType");
                messageTextView.setTextColor(Color.parseColor("#c46262"));
                break;
            }
            case CLAN_REFUSE: {
                result = I18nStringsHelper.getHomeMessage(this.context, mine ? "mailConversationClanUserRejectType" : "mailConversationClanRejectType");
                break;
            }
            case CLAN_ACCEPT: {
                result = I18nStringsHelper.getHomeMessage(this.context, "mailConversationClanUserAcceptType");
                messageTextView.setTextColor(Color.parseColor("#8eb31f"));
                break;
            }
            case ACCOUNT: {

                String accountName = "";

                // Only account type 1 gets a name from resources; any other type passes an empty
                // name into the format. Type 1 with duration d gives the message formatted with
                // the elite name and the duration text for d.
                if(msg.getAccountType()==1) {
                    accountName = this.context.getResources().getString(R.string.account_type_elite);
                }
                String dur = I18nStringsHelper.getAccountDuration(this.context, msg.getAccountDuration());
                result = I18nStringsHelper.getHomeMessage(this.context, "mailConversationAccountType", accountName, dur);
                break;
            }
            case GIFT: {
                // This visibility survives because the reset above runs before the switch. The
                // picture is loaded from the gift's small picture link.
                giftImageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(msg.getGift().getPictureSmall(), giftImageView);
                result = I18nStringsHelper.getHomeMessage(this.context, "mailConversationGiftType", msg.getGift().getName());
                messageTextView.setTextColor(Color.parseColor("#c46262"));
                break;
            }
            case COMMON:   {
                result = msg.getText();
                // Only COMMON messages get a bubble: the blue one for own messages, the white one
                // for others.
                relLayout.setBackgroundResource(mine ? R.drawable.conversation_message_bg_blue : R.drawable.conversation_message_bg_white);
                break;
            }
            default: {
                // Unknown types show the raw text with the reset defaults: no bubble, default
                // color, no gift and no buttons.
                result = msg.getText();
                break;
            }
        }

        // setBackgroundResource can apply the drawable's own padding, so padding is zeroed after
        // it. This keeps rows with and without a bubble at the same inset.
        relLayout.setPadding(0,0,0,0);
        return result;
    }

    /**
     * The name color depends only on message.isMale, so it has to run after the message field is
     * set.
     */
    private void setStreamNameColor() {

        int colorMale = R.color.chat_male_color;
        int colorFemale = R.color.chat_female_color;

        if(message.isMale()) {
            userNameTextView.setTextColor(getResources().getColor(colorMale));
        } else {
            userNameTextView.setTextColor(getResources().getColor(colorFemale));
        }
    }

    public ConversationMessage getConversationMessage() {
        return message;
    }
}
