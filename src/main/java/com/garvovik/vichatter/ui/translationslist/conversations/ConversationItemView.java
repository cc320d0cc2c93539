/*
 * Renders one row of the conversation list: the other party's name in a color picked by gender, a
 * summary of the last message, an unread badge, age and city, and an avatar. The constructor
 * inflates the layout into the view itself. setDataIntoView fills the row and can be called again
 * with new data when the row is reused. makeThreadMessageText builds the summary from the last
 * message's type, wording it by whether the current account sent it, and the text then passes
 * through SmileImagesUtils.processSmiles. Any exception while filling sets the name to a dash.
 */
package com.garvovik.vichatter.ui.translationslist.conversations;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.model.ApiResult;
import com.garvovik.vichatter.model.conversations.ConversationInfo;
import com.garvovik.vichatter.model.conversations.ConversationLastMessage;
import com.garvovik.vichatter.model.conversations.ConversationMessageType;
import com.garvovik.vichatter.utils.I18nStringsHelper;
import com.garvovik.vichatter.utils.inet.SmileImagesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ConversationItemView extends LinearLayout {

    private Context context;
    private LinearLayout layout;
    private TextView userNameTextView;
    private TextView messageTextView;
    private TextView ageCityTextView;
    private TextView unreadTextView;
    private ImageView avatarImageView;
    private RelativeLayout relLayout;


    private ConversationInfo conversationInfo;

    /**
     * Current account id, compared with the last message's sender to pick the own-message wording.
     */
    private Long myAccountId;



    /**
     * This form leaves context, conversationInfo and myAccountId null. makeThreadMessageText then
     * throws on myAccountId and setDataIntoView shows a dash, so a summary needs the
     * three-argument form.
     */
    public ConversationItemView(Context context) {
        super(context);
        initialize(context, null);
    }

    public ConversationItemView(Context context, ConversationInfo conversation, Long myId) {

        super(context);

        this.context = context;
        this.conversationInfo = conversation;
        this.myAccountId = myId;

        initialize(context, conversation);
    }

    /**
     * Inflating with this as the root attaches the layout to this view and returns this view, so
     * layout is the item itself. The conversation argument is not read here.
     */
    private void initialize(Context context, ConversationInfo conversation) {

        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout= (LinearLayout)li.inflate(R.layout.conversation_list_item, this);

        relLayout = (RelativeLayout) layout.findViewById(R.id.conversation_list_item);
        userNameTextView = (TextView) layout.findViewById(R.id.conversation_list_item_name);
        unreadTextView  = (TextView) layout.findViewById(R.id.conversation_list_item_unread);
        messageTextView = (TextView) layout.findViewById(R.id.conversation_list_item_message);
        ageCityTextView = (TextView) layout.findViewById(R.id.conversation_list_item_agecity);

        avatarImageView = (ImageView) layout.findViewById(R.id.conversation_list_item_avatar);

    }

    /**
     * The cast is outside the try, so an argument of another type throws ClassCastException to the
     * caller. Null data leaves every view showing what it showed before.
     */
    public void setDataIntoView(final ApiResult data) {
        conversationInfo = (ConversationInfo)data;

        try {
            if(conversationInfo != null) {

                // Any unread count above zero gives the highlighted background.
                relLayout.setBackgroundResource(conversationInfo.getUnread() > 0 ? R.drawable.conversations_list_unreaditem_bg : R.drawable.conversations_list_item_bg);

                userNameTextView.setText(conversationInfo.getName());
                setStreamNameColor();
                // t1 to t4 time the summary build, the smiley processing and setText; the
                // differences are printed to standard output at the end.
                long t1 = System.currentTimeMillis();

                final ConversationMessageType type = ConversationMessageType.getByCode(conversationInfo.getLastMessage().getMsgType());

                final String messageText = makeThreadMessageText(type,conversationInfo.getLastMessage());
                long t2 = System.currentTimeMillis();

                final Spanned htmlSpan = SmileImagesUtils.processSmiles(this.context, messageText);
                long t3 = System.currentTimeMillis();

                messageTextView.setText(htmlSpan);
                long t4 = System.currentTimeMillis();

                // The badge appears only above one. With 1 unread message the row is highlighted
                // but shows no badge; with 3 it shows "+3".
                if(conversationInfo.getUnread()>1) {
                    unreadTextView.setText("+"+conversationInfo.getUnread());
                    unreadTextView.setVisibility(View.VISIBLE);
                }
                else
                    unreadTextView.setVisibility(View.GONE);

                // Joins age and city with ", " only when both exist. Age text A and city C give
                // "A, C"; either one alone gives just that part; neither gives an empty string. A
                // null or empty city counts as absent.
                String ageCityString = "";
                if(conversationInfo.getAge()>0)
                    ageCityString = ageCityString + I18nStringsHelper.getAge(getContext(), conversationInfo.getAge());
                String city = "";
                if(conversationInfo.getCityName()!=null && conversationInfo.getCityName().length()>0)
                    city = conversationInfo.getCityName();
                if(ageCityString.length()>0 && city.length()>0) ageCityString = ageCityString + ", ";
                if(city.length()>0) ageCityString = ageCityString + city;
                ageCityTextView.setText(ageCityString);

                final String picturelink = conversationInfo.getPicture();

                // For links containing any of the three listed hosts, every "https" substring is
                // replaced with "http"; other links are used as they are. A null picture throws
                // here and ends up as the dash.
                String pictlink = picturelink;
                if(picturelink.contains("vk.me") || picturelink.contains("userapi.com") || picturelink.contains("vkontakte.ru"))
                    pictlink = picturelink.replace("https","http");

                // The placeholder is set first, so a reused row does not keep the previous avatar
                // while the loader fetches the new one.
                avatarImageView.setImageResource(R.drawable.translations_list_item_avatar_placeholder);
                ImageLoader.getInstance().displayImage(pictlink, avatarImageView);

                System.out.println("time: "+(t2-t1)+", "+(t3-t2)+", "+(t4-t3)+", ");
            }
        } catch (Exception e) {
            userNameTextView.setText("-");
        }
    }

    /**
     * mine is true when the sender's id equals myAccountId by value. Both ids are unboxed, so a
     * null on either side throws. Directional types pick their key by mine; FRIEND_ACCEPT,
     * CLAN_ACCEPT, ACCOUNT and GIFT use a single key. Any other type falls back to the raw message
     * text.
     */
    private String makeThreadMessageText(ConversationMessageType type, ConversationLastMessage msg) {

        String result = "";

        boolean mine = false;
        if(this.myAccountId.longValue() == msg.getAccountId().longValue()) mine = true;

        switch(type) {
            case FRIEND_REQUEST : {
                result = I18nStringsHelper.getHomeMessage(this.context, mine ? "mailConversationFriendUserRequestType" : "mailConversationFriendRequestType");
                // Non-empty request text is appended after a fixed label; an empty one adds
                // nothing.
                if(!msg.getText().isEmpty())
                    result = result +". Предложение: "+msg.getText();
                break;
            }
            case FRIEND_REFUSE: {
                result = I18nStringsHelper.getHomeMessage(this.context, mine ? "mailConversationFriendUserRejectType" : "mailConversationFriendRejectType");
                break;
            }
            case FRIEND_ACCEPT: {
                result = I18nStringsHelper.getHomeMessage(this.context, "mailConversationFriendUserAcceptType");
                break;
            }
            case FRIEND_BREAK: {
                // Here the mine branch takes the key without "User", the reverse of the other
                // directional cases.
                result = I18nStringsHelper.getHomeMessage(this.context, mine ? "mailConversationFriendRemoveType" : "mailConversationFriendUserRemoveType");
                break;
            }
            case CLAN_REQUEST: {
                result = I18nStringsHelper.getHomeMessage(this.context, mine ? "mailConversationClanUserRequestType" : "mailConversationClanRequestType");
                break;
            }
            case CLAN_REFUSE: {
                result = I18nStringsHelper.getHomeMessage(this.context, mine ? "mailConversationClanUserRejectType" : "mailConversationClanRejectType");
                break;
            }
            case CLAN_ACCEPT: {
                result = I18nStringsHelper.getHomeMessage(this.context, "mailConversationClanUserAcceptType");
                break;
            }
            case ACCOUNT: {
                result = I18nStringsHelper.getHomeMessage(this.context, "mailConversationAccountType");
                break;
            }
            case GIFT: {
                // The gift name is passed as a format argument. A message without a gift throws,
                // and the caller shows a dash.
                result = I18nStringsHelper.getHomeMessage(this.context, "mailConversationGiftType", msg.getGift().getName());
                break;
            }
            default: {
                result = msg.getText();
                break;
            }
        }

        return result;
    }

    /**
     * Picks the male color when isMale is true and the female color otherwise; getColor turns the
     * resource id into a color value.
     */
    private void setStreamNameColor() {

        int colorMale = R.color.chat_male_color;
        int colorFemale = R.color.chat_female_color;

        if(conversationInfo.isMale()) {
            userNameTextView.setTextColor(getResources().getColor(colorMale));
        } else {
            userNameTextView.setTextColor(getResources().getColor(colorFemale));
        }
    }

    public ConversationInfo getConversationInfo() {
        return conversationInfo;
    }
}
