/*
 * Renders one chat list row. A user message becomes the author's name, coloured by gender,
 * followed by the text with smiles processed. A system message becomes grey HTML text with no menu
 * button. The row keeps the last bound model so that its menu button can hand it to the fragment's
 * shared context menu, and each bind sets the background and button visibility again.
 */
package com.garvovik.vichatter.ui.chat;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.model.chat.ChatMessage;
import com.garvovik.vichatter.model.chat.ChatSystemMessage;
import com.garvovik.vichatter.model.chat.IChatModel;
import com.garvovik.vichatter.model.translations.TranslationAuthor;
import com.garvovik.vichatter.utils.inet.SmileImagesUtils;

public class ChatMessageView extends LinearLayout implements View.OnClickListener {
	private final Context context;

	private LinearLayout layout;
	private TextView chatMsgText;
	private RelativeLayout item_layout;
	private ImageButton menuButton;
	private IChatModel message;
	private ChatFragment chatFragment;
	
	public ChatMessageView(Context context, ChatFragment cf) {
		super(context);
		this.context = context;
		this.chatFragment = cf;
		initialize(context);
	}
	
	private void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the item's children to this view and returns
		// this view itself, so layout and this are the same object.
		layout = (LinearLayout) inflater.inflate(
				R.layout.chat_message_list_item, this);
		item_layout = (RelativeLayout)layout.findViewById(R.id.chat_list_item);
		chatMsgText = (TextView) layout.findViewById(R.id.chat_list_item_text);
		menuButton = (ImageButton) layout.findViewById(R.id.chat_list_item_menubutton);
		menuButton.setOnClickListener(this);
	}
	
	/**
	 * Populates Chat Message View with data
	 * @param data
	 * @param authorId
	 */
	public void setDataIntoView(IChatModel data, Long authorId){
		// The model is stored before the null check, so getMessage and the menu click see whatever
		// was passed last, null included. A model of neither known type leaves the previous row
		// content in place.
		message = data;
		try {		
			if (message != null) {
				if (message instanceof ChatMessage)
					chatMessageToView((ChatMessage)message, authorId);
				
				if (message instanceof ChatSystemMessage) 
					chatSystemMessageToView((ChatSystemMessage)message);
			}
		} catch (Exception e) {			
		}
	}
	
	/**
	 * Chat system message to view bind
	 * @param msg
	 */
	private void chatSystemMessageToView(ChatSystemMessage msg) {
		// The grey background and hidden button are set explicitly because a rebound row may still
		// carry a user message's state.
		item_layout.setBackgroundResource(R.drawable.chat_list_item_bg_grey);
		menuButton.setVisibility(GONE);
		chatMsgText.setText(fromHtml(msg.getMsg()));
	}

	/**
	 * Binds chat message to chat list item view
	 * @param msg
	 * @param authorId
	 */
	private void chatMessageToView(ChatMessage msg, Long authorId) {
		item_layout.setBackgroundResource(R.drawable.chat_list_item_bg);
		// choose according to user gender, male or female
		int authorColor;

		TranslationAuthor author = msg.getAuthor();
		if (author.isMale())
			authorColor = this.getResources().getColor(R.color.chat_male_color);
		else
			authorColor = this.getResources().getColor(R.color.chat_female_color);

		// The two trailing spaces separate the name from the message text. The colour span covers
		// the name and the spaces, so for example "Ann" gives a span from 0 to 5.
		Spannable authorSpan = new SpannableString(author.getName() + "  ");
		authorSpan.setSpan(new ForegroundColorSpan(authorColor), 0,
				authorSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// setText drops any text from a previous bind before the message body is appended.
		chatMsgText.setText(authorSpan);
		
		Spanned htmlSpan = SmileImagesUtils.processSmiles(context, msg.getText());
		chatMsgText.append(htmlSpan);
		// Rows written by the current user get no menu button. authorId is unboxed here, so it
		// must not be null.
		boolean isOwnMessage = (msg.getAuthor().getId().longValue() == authorId.longValue());
		menuButton.setVisibility(isOwnMessage?GONE:VISIBLE);
	}

	private Spanned fromHtml(String msg) {
		return Html.fromHtml(msg, null, null);
	}
	
	public IChatModel getMessage() {
		return message;
	}
	
	@Override
	public void onClick(View view) {
		// The shared menu is given this row's model before it is shown, which is how the
		// fragment's item handler learns which message was tapped.
		chatFragment.getContextMenu().setInfo(message);
		chatFragment.getContextMenu().show();
	}
}
