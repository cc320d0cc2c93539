/*
 * Shows one chat participant as a gender-coloured name followed by fixed Russian suffixes: an
 * author label when the participant is the current user, then the level. Its menu button is hidden
 * for the current user. For other participants the button opens the fragment's shared context
 * menu, with the first item retitled to block or unblock according to the participant's ban state.
 */
package com.garvovik.vichatter.ui.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.model.chat.ChatParticipant;

public class ChatParticipantView extends LinearLayout implements View.OnClickListener {

	private LinearLayout layout;
	private TextView chatMsgText;
	private ImageButton menuButton;
	private ChatParticipantsFragment fragment;
	private ChatParticipant participant;
	public ChatParticipantView(Context context, ChatParticipantsFragment cpf) {
		super(context);
		this.fragment = cpf;
		initialize(context);
	}
	
	private void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate(
				R.layout.chat_participant_list_item, this);
		chatMsgText = (TextView) layout.findViewById(R.id.chat_participant_item_text);
		menuButton = (ImageButton) layout.findViewById(R.id.chat_participant_item_menubutton);
		menuButton.setOnClickListener(this);
	}
	
	public void setDataIntoView(ChatParticipant participant, Long authorId){
		this.participant = participant;
		int authorColor;
		if (participant.isMale())
			authorColor = this.getResources()
					.getColor(R.color.chat_male_color);
		else
			authorColor = this.getResources().getColor(R.color.chat_female_color);
		Spannable authorSpan = new SpannableString(participant.getName());
		
		authorSpan.setSpan(new ForegroundColorSpan(authorColor), 0,
				authorSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		chatMsgText.setText(authorSpan);
		// Participant ids arrive as strings, and a non-numeric id makes parseLong throw
		// NumberFormatException.
		Long pId = Long.parseLong(participant.getId());
		
		// Only the current user's own row hides the button, so nobody is offered a ban on
		// themselves. Both branches set visibility so a rebound view never keeps the previous
		// participant's state.
		if (pId.longValue() == authorId.longValue()){
			menuButton.setVisibility(GONE);
			chatMsgText.append(", Автор");
		} else
			menuButton.setVisibility(VISIBLE);
		
		chatMsgText.append(", уровень: " +participant.getLevel());
	}

	@Override
	public void onClick(View v) {
		fragment.getContextMenu().setInfo(participant);
		// The title follows the same ban flag the fragment checks when choosing between ban and
		// unban, so the label matches the action taken.
		if(participant.getIsBanned())
			fragment.getContextMenu().getMenu().getItem(0).setTitle("Разблокировать");
		else
			fragment.getContextMenu().getMenu().getItem(0).setTitle("Заблокировать");
		fragment.getContextMenu().show();
		
	}

}
